package kd.epm.eb.common.olapdao;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;

/**
 * Owns a sandbox connection shared by several reads; the manager, not the reader, closes it.
 */
public interface IOlapSandboxManager {

    /**
     * Whether reads go through the manager's sandbox connection.
     */
    boolean isUseSandbox();

    /**
     * The sandbox connection for the dataset's cube.
     */
    OlapConnection getOlapConnection(Model model, Dataset dataset);
}
