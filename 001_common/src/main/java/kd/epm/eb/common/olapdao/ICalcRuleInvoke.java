package kd.epm.eb.common.olapdao;

import kd.bos.olap.dataSources.OlapConnection;

/**
 * A hook run on the connection of a read just before the query executes, for example to compute
 * rule results into a sandbox that the query then reads.
 */
public interface ICalcRuleInvoke {

    /**
     * Runs on the read's own open connection, and the query follows on that same connection.
     */
    void invoke(OlapConnection conn);
}
