/*
 * Changes the structure of a dataset's OLAP cube: it adds dimensions with their members, updates a
 * dimension or an analyze-view dimension, drops dimensions, and checks whether a dimension exists.
 * Every public method first runs its inputs through the SHREK_METADATA verifiers. It then opens an
 * OlapConnection from ShrekOlapServiceHelper and hands the real work to the SHREK_DIMENSION and
 * SHREK_MEMBER services from ShrekServiceFactory. The connection is closed in a finally block.
 * Each call gathers progress in its own LogStats and writes it to the log once at the end, on
 * success or failure. Several of the changing methods finish by asking DataLockService to refresh
 * lock rules asynchronously.
 */
package kd.epm.eb.common.shrek.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.LogStats;

import org.apache.commons.collections4.CollectionUtils;

public class ShrekDimensionServiceHelper {

    private static final Log log = LogFactory.getLog(ShrekDimensionServiceHelper.class);


    /**
     * Creates the dataset's dimensions in its cube and then their members. For non-EB models,
     * members are pooled from the view-group views mapped to the dimension number and created once
     * per view id. A dimension with no mapped views gets all its members under view id 0. EB
     * models use an empty view map, so every dimension takes the view id 0 path. One connection
     * serves all dimension and member creation.
     */
    public static void addCubeDimensions(Model model, Dataset dataset, IModelCacheHelper modelCacheHelper, ShrekConfig config) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);
        ShrekServiceFactory.SHREK_METADATA.verifyModel(modelCacheHelper);
        ShrekServiceFactory.SHREK_METADATA.verify(config);

        // Each call builds its own LogStats with the same prefix; the stats held in config are not
        // used here.
        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("addDimensionsToCube begin create dimension.");

        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            // Opened before anything is read or created; the finally block closes it on every
            // exit, including a failure in getConnection or Open.
            conn.Open();

            // An EB model takes every dimension of the model; otherwise only those the cache lists
            // for this dataset id.
            List<Dimension> dimensions = model.isModelByEB() ? modelCacheHelper.getDimensionList() : modelCacheHelper.getDimensionList(dataset.getId());
            String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);

            // All dimensions are created in one call before any member is created.
            ShrekServiceFactory.SHREK_DIMENSION.createDimension(conn, cubeNumber, dimensions);

            stats.add("addDimensionsToCube end create dimensions.");

            // A null result is tolerated below and handled like a dimension with no mapped views.
            Map<String, List<Long>> viewsByDataSet = model.isModelByEB() ? new HashMap<>(16) : modelCacheHelper.getViewGroupViewsByDataSet(dataset.getId());

            for (Dimension dimension : dimensions) {
                List<Member> allMembers = new ArrayList<>(16);
                // Reassigned from the map below; it becomes null when the dimension number has no
                // entry, which CollectionUtils.isNotEmpty treats as empty.
                List<Long> viewIds = new ArrayList<>(16);
                if (viewsByDataSet != null) {
                    viewIds = viewsByDataSet.get(dimension.getNumber());
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        // Members of every mapped view are pooled into one list, and view ids the
                        // dimension doesn't know are skipped. A member shared by two views is
                        // added twice.
                        for (Long viewId : viewIds) {
                            View view = dimension.getView(viewId);
                            if (view != null) {
                                allMembers.addAll(view.getAllMembers());
                            }
                        }
                    } else {
                        allMembers.addAll(dimension.getAllMembers());
                    }
                } else {
                    allMembers.addAll(dimension.getAllMembers());
                }
                // A dimension with no members gets no createMember call at all.
                if (CollectionUtils.isNotEmpty(allMembers)) {
                    // Example: viewIds [11, 12] gives at most two createMember calls, each with
                    // only the pooled members getCreateMembersByViewId picks for that id; an id
                    // whose pick is empty is skipped.
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        for (Long viewId : viewIds) {
                            List<Member> createMembers = ShrekCubeServiceHelper.getCreateMembersByViewId(allMembers, viewId);
                            if (CollectionUtils.isEmpty(createMembers)) {
                                continue;
                            }
                            ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimension.getNumber(), viewId, createMembers, config);
                        }
                    } else {
                        ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimension.getNumber(), 0L, allMembers, config);
                    }
                }
            }
            // Refreshes lock rules for the Entity dimension of this one dataset. It is reached
            // only if every create step above returned without throwing.
            DataLockService.getInstance().updateLockRuleAsync(SysDimensionEnum.Entity.getNumber(), Collections.singletonList(dataset.getId()), model.getId());
            stats.add("addDimensionsToCube end create members.");
        } finally {
            ShrekOlapUtils.close(conn);
            // Runs on success and failure, so the log shows the collected stats even for a partial
            // run.
            stats.addInfo("addDimensionsToCube finally create dimensions.");
            log.info(stats.toString());
        }
    }

    /**
     * Same flow as addCubeDimensions, but only for the dimensions whose ids are given, each looked
     * up in the model cache. Unlike that method, it ends without a lock rule refresh. dimIds is
     * read only after the connection is opened, so a null list fails there and the finally block
     * still closes the connection.
     */
    public static void addCubeDimension(Model model, Dataset dataset, List<Long> dimIds, IModelCacheHelper modelCacheHelper, ShrekConfig config) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);
        ShrekServiceFactory.SHREK_METADATA.verifyModel(modelCacheHelper);
        ShrekServiceFactory.SHREK_METADATA.verify(config);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("addDimensionsToCube begin create dimension.");

        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            conn.Open();

            List<Dimension> dimensions = new ArrayList<>(dimIds.size());
            // dimIds order is kept, so dimensions and members are created in that order.
            for (Long dimId : dimIds) dimensions.add(modelCacheHelper.getDimension(dimId));
            String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            ShrekServiceFactory.SHREK_DIMENSION.createDimension(conn, cubeNumber, dimensions);

            stats.add("addDimensionsToCube end create dimensions.");

            // As in addCubeDimensions, EB models get an empty map and other models may get null;
            // the branches below handle both.
            Map<String, List<Long>> viewsByDataSet = model.isModelByEB() ? new HashMap<>(16) : modelCacheHelper.getViewGroupViewsByDataSet(dataset.getId());

            for (Dimension dimension : dimensions) {
                List<Member> allMembers = new ArrayList<>(16);
                List<Long> viewIds = new ArrayList<>(16);
                if (viewsByDataSet != null) {
                    viewIds = viewsByDataSet.get(dimension.getNumber());
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        for (Long viewId : viewIds) {
                            View view = dimension.getView(viewId);
                            if (view != null) {
                                allMembers.addAll(view.getAllMembers());
                            }
                        }
                    } else {
                        allMembers.addAll(dimension.getAllMembers());
                    }
                } else {
                    allMembers.addAll(dimension.getAllMembers());
                }
                if (CollectionUtils.isNotEmpty(allMembers)) {
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        for (Long viewId : viewIds) {
                            List<Member> createMembers = ShrekCubeServiceHelper.getCreateMembersByViewId(allMembers, viewId);
                            if (CollectionUtils.isEmpty(createMembers)) {
                                continue;
                            }
                            ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimension.getNumber(), viewId, createMembers, config);
                        }
                    } else {
                        ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimension.getNumber(), 0L, allMembers, config);
                    }
                }
            }
            stats.add("addDimensionsToCube end create members.");
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("addDimensionsToCube finally create dimensions.");
            log.info(stats.toString());
        }
    }

    /**
     * Variant where the caller supplies the dimensions and, keyed by dimension number, the members
     * to create; the cache is used only for the view-group map. Members are not checked for
     * emptiness here. memberMap.get returns null for a dimension with no entry, and that value is
     * passed on as is.
     */
    public static void addCubeDimension(Model model, Dataset dataset, List<Dimension> dimensions, Map<String, List<Member>> memberMap, IModelCacheHelper modelCacheHelper, ShrekConfig config) {
        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);
        ShrekServiceFactory.SHREK_METADATA.verifyModel(modelCacheHelper);
        ShrekServiceFactory.SHREK_METADATA.verify(config);
        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("addDimensionsToCube begin create dimension.");
        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            conn.Open();

            String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            ShrekServiceFactory.SHREK_DIMENSION.createDimension(conn, cubeNumber, dimensions);
            stats.add("addDimensionsToCube end create dimensions.");

            Map<String, List<Long>> viewsByDataSet = model.isModelByEB() ? new HashMap<>(16) : modelCacheHelper.getViewGroupViewsByDataSet(dataset.getId());

            for (Dimension dimension : dimensions) {
                String dimNumber = dimension.getNumber();

                List<Member> members = memberMap.get(dimNumber);
                if (viewsByDataSet != null) {
                    List<Long> viewIds = viewsByDataSet.get(dimension.getNumber());
                    // Example: viewIds [5] sends only the members getCreateMembersByViewId selects
                    // for view 5; with no mapped views, the whole supplied list goes under view id
                    // 0.
                    if (CollectionUtils.isNotEmpty(viewIds)) {
                        for (Long viewId : viewIds) {
                            List<Member> createMembers = ShrekCubeServiceHelper.getCreateMembersByViewId(members, viewId);
                            if (CollectionUtils.isEmpty(createMembers)) {
                                continue;
                            }
                            ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimNumber, viewId, createMembers, config);
                        }
                    } else {
                        ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimNumber, 0L, members, config);
                    }
                } else {
                    // A null view map is handled the same as no mapped views.
                    ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimNumber, 0L, members, config);
                }
            }
            // Lock rules are refreshed for the Entity dimension whichever dimensions were added.
            DataLockService.getInstance().updateLockRuleAsync(SysDimensionEnum.Entity.getNumber(), Collections.singletonList(dataset.getId()), model.getId());
            stats.add("addDimensionsToCube end create members.");
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("addDimensionsToCube finally create dimensions.");
            log.info(stats.toString());
        }
    }

    /**
     * Updates one dimension, by number, in the cube of each dataset. First it bumps the
     * dimension's version once through CubeUtils. It then opens a fresh connection per dataset and
     * calls SHREK_DIMENSION.updateDimension with the shared cache and stats. The last argument is
     * true exactly when oldMembers is null; oldMembers itself is passed either way. Lock rules for
     * this dimension are then refreshed across all the datasets.
     */
    public static void updateDimension(Model model, List<Dataset> datasets, String dimNumber, Map<String, Member> oldMembers, ShrekConfig config) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDatasets(datasets);
        ShrekServiceFactory.SHREK_METADATA.verifyDimensions(dimNumber);
        ShrekServiceFactory.SHREK_METADATA.verify(config);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-update-dimension.dimNumber=" + dimNumber);
        OlapConnection conn = null;
        try {
            // Looked up by model id and number; the version bump below needs its id before any
            // cube is touched.
            kd.epm.eb.common.model.Dimension dimension = BgDimensionServiceHelper.getDimension(model.getId(), dimNumber);
            // 修改维度加版本号
            CubeUtils.updateDimensionVersion(model.getId(), dimension.getId(), null, false);

            // One cache instance serves every dataset in the loop.
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            for (Dataset dataset : datasets) {
                String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);

                stats.addInfo("datasetNumber=" + dataset.getNumber() + " cubeNumber=" + cubeNumber);

                // The inner finally closes each dataset's connection before the next one opens.
                // The outer finally then calls close again on the last one.
                try {
                    conn = ShrekOlapServiceHelper.getConnection(model, dataset);
                    conn.Open();

                    if (oldMembers == null) {
                        ShrekServiceFactory.SHREK_DIMENSION.updateDimension(model, conn, cubeNumber, dimNumber, modelCache, oldMembers, dataset, config, stats, true);
                    } else {
                        ShrekServiceFactory.SHREK_DIMENSION.updateDimension(model, conn, cubeNumber, dimNumber, modelCache, oldMembers, dataset, config, stats, false);
                    }
                } finally {
                    ShrekOlapUtils.close(conn);
                }
            }
            // Reached only when every dataset succeeded; an exception in any dataset ends the loop
            // and skips this refresh.
            DataLockService.getInstance().updateLockRuleAsync(dimNumber, datasets.stream().map(Dataset::getId).collect(Collectors.toList()), model.getId());
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-update-dimension.");
            log.info(stats.toString());
        }
    }


    /**
     * Calls SHREK_DIMENSION.updateAnalyzeViewDimension for one analyze view of the dimension, in
     * the cube of each dataset, with one connection per dataset. Unlike updateDimension, it
     * doesn't bump the dimension version, refresh lock rules or check that a cube exists.
     */
    public static void updateAnalyzeViewDimension(Model model, List<Dataset> datasets, String dimNumber, Long analyzeViewId, ShrekConfig config) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDatasets(datasets);
        ShrekServiceFactory.SHREK_METADATA.verifyDimensions(dimNumber);
        ShrekServiceFactory.SHREK_METADATA.verify(config);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-update-analyzeViewDimension.");
        OlapConnection conn = null;
        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            // Datasets are handled in list order; an exception from one stops the rest.
            for (Dataset dataset : datasets) {
                String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);

                stats.addInfo("datasetNumber=" + dataset.getNumber() + " cubeNumber=" + cubeNumber);

                try {
                    conn = ShrekOlapServiceHelper.getConnection(model, dataset);
                    conn.Open();

                    ShrekServiceFactory.SHREK_DIMENSION.updateAnalyzeViewDimension(model, conn, dataset, cubeNumber, dimNumber, analyzeViewId, modelCache, config, stats);
                } finally {
                    ShrekOlapUtils.close(conn);
                }
            }
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-update-analyzeViewDimension.");
            log.info(stats.toString());
        }
    }


    /**
     * Drops the analyze view's dimension from the cube of each dataset whose cube exists. The
     * existence check comes before the connection, so a missing cube opens no connection. Lock
     * rules for dimNumber are refreshed for every dataset in the list, including any that were
     * skipped.
     */
    public static void dropAnalyzeViewDimension(Model model, List<Dataset> datasets, String dimNumber, Long analyzeViewId, ShrekConfig config) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDatasets(datasets);
        ShrekServiceFactory.SHREK_METADATA.verifyDimensions(dimNumber);
        ShrekServiceFactory.SHREK_METADATA.verify(config);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-drop-analyzeViewDimension.");
        OlapConnection conn = null;
        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());

            for (Dataset dataset : datasets) {
                // A dataset without a cube is skipped; later datasets are still processed and
                // the lock rule refresh still runs.
                if (!ShrekOlapServiceHelper.existCube(model, dataset)) {
                    continue;
                }
                String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
                try {
                    conn = ShrekOlapServiceHelper.getConnection(model, dataset);
                    conn.Open();
                    ShrekServiceFactory.SHREK_DIMENSION.dropAnalyzeDimension(conn, model, cubeNumber, dimNumber, analyzeViewId, modelCache, config);
                } finally {
                    ShrekOlapUtils.close(conn);
                }
            }
            DataLockService.getInstance().updateLockRuleAsync(dimNumber, datasets.stream().map(Dataset::getId).collect(Collectors.toList()), model.getId());
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-drop-analyzeViewDimension.");
            log.info(stats.toString());
        }
    }

    /**
     * Removes one dimension from the dataset's cube if the cube exists; otherwise nothing is
     * dropped and no error is raised. The connection is opened before the existence check, so it
     * is opened even when there is nothing to drop. No lock rules are refreshed.
     */
    public static void dropCubeDimension(Model model, Dataset dataset, String dimensionNumber) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-drop-cubeDimension.");

        String cubeNumber = null;
        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            conn.Open();

            cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            if (ShrekOlapServiceHelper.existCube(model, dataset)) {
                ShrekServiceFactory.SHREK_DIMENSION.dropDimension(conn, cubeNumber, dimensionNumber);
            }
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-drop-cubeDimension.");
            log.info(stats.toString());
        }

    }


    /**
     * Drops every dimension the dataset lists, by number, from its cube in a single dropDimension
     * call, and only if the cube exists. The "end drop dataset cube." entry is recorded only when
     * the drop ran, so its absence from the log means the cube was missing.
     */
    public static void dropCubeDimensions(Model model, Dataset dataset) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin drop cube.");

        String cubeNumber = null;
        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            conn.Open();

            cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);

            if (ShrekOlapServiceHelper.existCube(model, dataset)) {
                // toArray(new String[0]) hands over all of the dataset's dimension numbers at
                // once.
                ShrekServiceFactory.SHREK_DIMENSION.dropDimension(conn, cubeNumber, dataset.getDimensions().toArray(new String[0]));
                stats.add("end drop dataset cube.");
            }
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end drop cube.");
            log.info(stats.toString());
        }

    }

    /**
     * Returns false when the dataset has no cube; otherwise it returns what
     * SHREK_DIMENSION.existDimension reports for dimensionNumber. Its log entries carry the same
     * begin and end texts as dropCubeDimension.
     */
    public static boolean existCubeDimension(Model model, Dataset dataset, String dimensionNumber) {

        ShrekServiceFactory.SHREK_METADATA.verifyModel(model);
        ShrekServiceFactory.SHREK_METADATA.verifyDataset(dataset);

        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("begin-drop-cubeDimension.");

        String cubeNumber = null;
        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            conn.Open();

            cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            if (!ShrekOlapServiceHelper.existCube(model, dataset)) {
                return false;
            }
            // The finally block still closes the connection and writes the log after either
            // return.
            return ShrekServiceFactory.SHREK_DIMENSION.existDimension(conn, cubeNumber, dimensionNumber);
        } finally {
            ShrekOlapUtils.close(conn);
            stats.addInfo("end-drop-cubeDimension.");
            log.info(stats.toString());
        }

    }

}
