package kd.epm.eb.common.shrek.controller;

import java.util.List;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.ConnectionManager;
import kd.epm.eb.common.olapdao.ShrekDataSource;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * Entry points on the cube of an EB model, which keeps all its data in one cube named by the
 * model's cube number.
 */
public class EbShrekOlapServiceHelper {

    /**
     * An open connection to the model's cube; the caller closes it.
     */
    public static OlapConnection getConnection(Model model) {
        // Goes through getDataSource, which builds the cube. The builders below use open instead.
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        return ConnectionManager.getInstance().openConnection(ds, ds.getCubeNumber());
    }

    /**
     * Builds the model's cube on its first use (see updateCube); a cube that exists is left as it is.
     */
    public static synchronized void createCubeIfAbsent(Model model) {
        OlapConnection conn = open(model);
        try {
            // A missing or non-"true" "exist" entry reads as false, and the cube is then built.
            if (Boolean.parseBoolean(ShrekServiceFactory.SHREK_METADATA.getMetaData(conn, model.getCubeNumber(), "", false).get("exist"))) {
                return;
            }
        } finally {
            // The check's connection is closed before updateCube opens its own, so two are never
            // held here at once.
            ShrekOlapUtils.close(conn);
        }
        updateCube(ModelCacheContext.getOrCreate(model.getId()));
    }

    /**
     * Brings the model's cube up to the model cache: all the model's dimensions and members are
     * created where missing, and every member's storage type and aggregation factors are set anew
     * from the member tree, so a parent reads as the sum of its children.
     */
    public static synchronized void updateCube(IModelCacheHelper modelCache) {
        Model model = modelCache.getModelobj();
        String cubeNumber = model.getCubeNumber();
        ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(model);
        List<Dimension> dimensions = modelCache.getDimensionList();
        OlapConnection conn = open(model);
        try {
            // All dimensions are created first, so each one exists before its members are pushed.
            ShrekServiceFactory.SHREK_DIMENSION.createDimension(conn, cubeNumber, dimensions);
            for (Dimension dimension : dimensions) {
                List<Member> members = dimension.getAllMembers();
                ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimension.getNumber(), 0L, members, config);
                ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(model, conn, cubeNumber, dimension.getNumber(), members);
            }
        } finally {
            // Closed even when a create or sync call throws.
            ShrekOlapUtils.close(conn);
        }
    }

    /**
     * A connection to the model's cube that does not go through getDataSource (which builds the cube).
     */
    private static OlapConnection open(Model model) {
        return ConnectionManager.getInstance().openConnection(new ShrekDataSource(model.getCubeNumber()), model.getCubeNumber());
    }
}
