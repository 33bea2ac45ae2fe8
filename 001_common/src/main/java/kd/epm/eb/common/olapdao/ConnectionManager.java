package kd.epm.eb.common.olapdao;

import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;

/**
 * Opens connections to the cubes of a model. Every call opens a new connection, which the caller
 * closes.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    private ConnectionManager() {
    }

    /**
     * The model's data source; an EB model's cube is built here on its first use.
     */
    public ShrekDataSource getDataSource(Model model) {
        if (model == null) {
            throw new KDBizException("model is null.");
        }
        // Only EB models get their cube created here; other models go straight to the data source.
        if (model.isModelByEB()) {
            EbShrekOlapServiceHelper.createCubeIfAbsent(model);
        }
        // Each call builds a new data source that carries only the model's cube number.
        return new ShrekDataSource(model.getCubeNumber());
    }

    /**
     * Opens a connection to one cube of the data source. The cube need not exist yet: metadata
     * commands on the connection create it.
     */
    public OlapConnection openConnection(ShrekDataSource ds, String cubeNumber) {
        // Blank numbers are rejected and the number is trimmed, so " C1 " and "C1" name the same
        // cube.
        if (ds == null || cubeNumber == null || cubeNumber.trim().isEmpty()) {
            throw new KDBizException("olap datasource or cube number is null.");
        }
        OlapConnection conn = new OlapConnection(cubeNumber.trim());
        // The connection is already open when returned, and the caller must close it.
        conn.Open();
        return conn;
    }
}
