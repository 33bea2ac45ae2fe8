package kd.epm.eb.common.shrek.controller;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.ConnectionManager;
import kd.epm.eb.common.olapdao.ShrekDataSource;

/**
 * Entry points on the cube of an EB model, which keeps all its data in one cube named by the
 * model's cube number.
 */
public class EbShrekOlapServiceHelper {

    /**
     * An open connection to the model's cube; the caller closes it.
     */
    public static OlapConnection getConnection(Model model) {
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        return ConnectionManager.getInstance().openConnection(ds, ds.getCubeNumber());
    }
}
