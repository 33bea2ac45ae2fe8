/*
 * Declares the dimension operations of a cube, each taking an open connection and a cube number,
 * and inherits the argument checks of IShrekVerify. updateCube in the cube helper calls
 * updateDimension once for each model dimension, all on one shared connection.
 */
package kd.epm.eb.common.shrek.service.interfaces;

import java.util.List;
import java.util.Map;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.utils.LogStats;

/**
 * Dimensions of a cube: create, drop, check, and bring a dimension's members in line with the model.
 */
public interface IShrekDimension extends IShrekVerify {

    boolean createDimension(OlapConnection conn, String cubeNumber, List<Dimension> dimensions);

    /**
     * Dimension numbers come as varargs, so one call can name several dimensions.
     */
    boolean dropDimension(OlapConnection conn, String cubeNumber, String... dimensions);

    boolean existDimension(OlapConnection conn, String cubeNumber, String dimension);

    /**
     * updateCube passes null for oldMembers, true for isNeedUpdateAll, and one LogStats across all
     * dimensions, which it logs once at the end.
     */
    void updateDimension(Model model, OlapConnection conn, String cubeNumber, String dimNumber, IModelCacheHelper modelCache,
                         Map<String, Member> oldMembers, Dataset dataset, ShrekConfig config, LogStats stats, boolean isNeedUpdateAll);

    void updateAnalyzeViewDimension(Model model, OlapConnection conn, Dataset dataset, String cubeNumber, String dimNumber,
                                    Long analyzeViewId, IModelCacheHelper modelCache, ShrekConfig config, LogStats stats);

    void dropAnalyzeDimension(OlapConnection conn, Model model, String cubeNumber, String dimNumber, Long analyzeViewId,
                              IModelCacheHelper modelCache, ShrekConfig config);
}
