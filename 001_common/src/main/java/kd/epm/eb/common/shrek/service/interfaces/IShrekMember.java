/*
 * Declares the member operations on a cube dimension. The methods that take a connection act on
 * one cube; the overloads that take a model and a list of datasets act across the cubes of several
 * datasets. Implementations inherit the argument checks of IShrekVerify.
 */
package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

/**
 * Members of a cube dimension: create, update, drop, rename, check their data and factors.
 */
public interface IShrekMember extends IShrekVerify {

    /**
     * A field of an interface is public, static and final, so every implementation shares this one
     * logger.
     */
    Log log = LogFactory.getLog(IShrekMember.class);

    /**
     * The member helper passes viewId 0L for members under no view, which is the same no-view case
     * that getCreateMembersByViewId accepts as null or 0.
     */
    void createMember(OlapConnection conn, Model model, String cubeNumber, String dimension, Long viewId, List<Member> members, ShrekConfig config);

    boolean updateMembers(OlapConnection conn, String cubeNumber, String dimension, List<Member> members, ShrekConfig config);

    /**
     * There are two dropMembers overloads: this one takes bare member numbers, and the other takes
     * a view id, the old members keyed by number, and the numbers to delete.
     */
    boolean dropMembers(OlapConnection conn, String cubeNumber, String dimensionNumber, Collection<String> members, IModelCacheHelper modelCache);

    boolean dropMembers(OlapConnection conn, IModelCacheHelper modelCache, String cubeNumber, String dimNumber, Long viewId,
                        Map<String, Member> oldMembers, Collection<String> needDelete);

    /**
     * The member helper passes false for isLower to get member numbers as the cube holds them.
     */
    Set<String> getAllMembers(OlapConnection conn, String cubeNumber, String dimNumber, boolean isLower);

    boolean existData(OlapConnection conn, String dimension, Set<String> members);

    boolean existData(Model model, List<Dataset> datasets, String dimensionNumber, Set<String> members);

    Set<String> getExistDataMember(Model model, Dataset dataset, String dimensionNumber, Set<String> members);

    Set<String> getExistDataMemberByNotNull(Model model, Dataset dataset, String dimensionNumber, Set<String> members, boolean isIgnoreZero);

    Set<String> alterMember(Model model, List<Dataset> datasets, String dimensionNumber, Set<String> memberNumbers);

    Set<String> alterMember(OlapConnection conn, String cubeNumber, String dimensionNumber, Set<String> memberNumbers);

    Map<String, Set<String>> verifyMemberFactors(IModelCacheHelper modelCacheHelper, List<Dataset> datasets, String dimensionNumber,
                                                 Set<String> memberNums, boolean autoUpdate, ShrekConfig config);
}
