package kd.epm.eb.common.shrek.controller;

import java.util.List;

import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.ConnectionManager;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekDimensionServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * Entry points on the cube of a dataset (budget models keep one cube per dataset).
 */
public class ShrekOlapServiceHelper {

    /**
     * An open connection to the dataset's cube; the caller closes it.
     */
    public static OlapConnection getConnection(Model model, Dataset dataset) {
        ConnectionManager manager = ConnectionManager.getInstance();
        // The cube number comes from the dataset, not from the model's cube number.
        return manager.openConnection(manager.getDataSource(model), ShrekOlapUtils.getCubeNumber(dataset));
    }

    public static boolean existCube(Model model, Dataset dataset) {
        OlapConnection conn = null;
        try {
            conn = getConnection(model, dataset);
            // A missing "exist" entry reads as false.
            return Boolean.parseBoolean(ShrekServiceFactory.SHREK_METADATA
                    .getMetaData(conn, ShrekOlapUtils.getCubeNumber(dataset), "", false).get("exist"));
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }

    /**
     * The members of the first row the query gives on the dataset's cube (in the query's dimension
     * order), or null when it gives none.
     */
    public static MembersKey queryOne(Model model, Dataset dataset, SelectCommandInfo query) {
        OlapConnection conn = null;
        OlapDataReader reader = null;
        try {
            conn = getConnection(model, dataset);
            reader = new OlapCommand(conn, query).executeReader(StringMetadataBuilder.INSTANCE);
            // An empty result gives null, not an empty key.
            if (!reader.next()) {
                return null;
            }
            Object[] values = new Object[reader.getFieldCount()];
            reader.getValues(values);
            List<String> dims = query.getDimensions();
            // The row is [measures..., members...]: the members are its last columns.
            int offset = values.length - dims.size();
            String[] members = new String[dims.size()];
            for (int i = 0; i < members.length; i++) {
                // A null member column stays null in the key.
                members[i] = values[offset + i] == null ? null : values[offset + i].toString();
            }
            return new MembersKey(members);
        } finally {
            // Reader, then connection, closed on every path, including the early null return.
            ShrekOlapUtils.close(reader);
            ShrekOlapUtils.close(conn);
        }
    }

    /**
     * Brings one dimension of every dataset's cube up to the model. A dataset whose cube does not
     * exist yet, or lacks the dimension, has its cube built in full first (all dimensions and
     * members), since there is nothing there to update.
     */
    public static void updateDimension(Model model, List<Dataset> datasets, String dimNumber, ShrekConfig config) {
        // A null or empty list does nothing.
        if (datasets == null || datasets.isEmpty()) {
            return;
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(model.getId());
        for (Dataset dataset : datasets) {
            // Each check opens its own connection. A rebuilt dataset still goes through the
            // dimension update below, like all the others.
            if (!existCube(model, dataset) || !ShrekDimensionServiceHelper.existCubeDimension(model, dataset, dimNumber)) {
                ShrekCubeServiceHelper.updateCube(model, dataset, modelCache, config);
            }
        }
        ShrekDimensionServiceHelper.updateDimension(model, datasets, dimNumber, null, config);
    }
}
