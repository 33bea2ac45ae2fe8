package kd.epm.eb.common.shrek.service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.AbstractView;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.LogStats;

/**
 * Services of the cubes (shrek) of a model.
 */
public class ShrekCubeServiceHelper {

    /**
     * One logger for the class; updateCube writes its whole step log here in one line when it
     * finishes.
     */
    private static final Log log = LogFactory.getLog(ShrekCubeServiceHelper.class);

    /**
     * The members that belong to the view viewId; with viewId null or 0, the members that belong to
     * no view (the dimension's own members). A null list gives an empty list.
     */
    public static List<Member> getCreateMembersByViewId(List<Member> members, Long viewId) {
        if (members == null || members.isEmpty()) {
            return Collections.emptyList();
        }
        // A null view id and 0 both mean "no view", so callers may pass either.
        boolean noView = viewId == null || viewId == 0L;
        return members.stream().filter(m -> {
            AbstractTree tree = m.getViewOrDim();
            // Members whose tree is not a view, such as a dimension itself, count as having no
            // view.
            Long memberViewId = tree instanceof AbstractView ? tree.getId() : null;
            // viewId is non-null whenever noView is false, so equals cannot throw here.
            return noView ? memberViewId == null : viewId.equals(memberViewId);
        }).collect(Collectors.toList());
    }

    /**
     * Creates the dataset's cube when it does not exist yet, then brings its dimensions and members
     * up to the model: missing dimensions and members are created, existing ones are kept, and the
     * storage types and aggregation factors of every dimension's members are set anew.
     */
    public static void updateCube(Model model, Dataset dataset, IModelCacheHelper modelCacheHelper, ShrekConfig config) {
        // Steps are collected and logged once in the finally block, so a failed update still
        // leaves its trail.
        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-update-cube.");
        String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
        OlapConnection conn = null;
        try {
            // The cube must exist before dimensions can be added to it, and the dimensions before
            // their members are brought up to date.
            if (!ShrekOlapServiceHelper.existCube(model, dataset)) {
                createCube(model, dataset);
                stats.addInfo("create-cube:" + cubeNumber);
            }
            ShrekDimensionServiceHelper.addCubeDimensions(model, dataset, modelCacheHelper, config);

            // A model built by EB takes every model dimension; any other model takes only the
            // dimensions of this dataset.
            List<Dimension> dimensions = model.isModelByEB() ? modelCacheHelper.getDimensionList() : modelCacheHelper.getDimensionList(dataset.getId());
            // The connection is opened only after the dimensions are added and is shared by every
            // dimension update below.
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            for (Dimension dimension : dimensions) {
                // oldMembers is null and isNeedUpdateAll is true, so each dimension is updated in
                // full.
                ShrekServiceFactory.SHREK_DIMENSION.updateDimension(model, conn, cubeNumber, dimension.getNumber(), modelCacheHelper,
                        null, dataset, config, stats, true);
            }
        } finally {
            // close skips a null connection, so an exception thrown before the connection opens is
            // not hidden.
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-update-cube.");
            log.info(stats.toString());
        }
    }

    /**
     * Creates the empty cube of a dataset.
     */
    public static void createCube(Model model, Dataset dataset) {
        OlapConnection conn = null;
        try {
            // Each call opens and closes its own connection.
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            MetadataCommandInfo meta = new MetadataCommandInfo();
            meta.setAction(CommandTypes.create);
            meta.setMetadataType(MetadataTypes.Cube);
            meta.setName(ShrekOlapUtils.getCubeNumber(dataset));
            // A null map takes the trace info of the current request.
            ShrekIdCodeUtils.setTraceInfo(meta, null);
            new OlapCommand(conn, meta).executeNonQuery();
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }
}
