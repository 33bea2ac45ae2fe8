package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.Jdbc;

/**
 * Stand-in for the host platform's transaction handle: the scope of one TX call. A handle that
 * began a transaction commits it on close, or rolls it back when it (or a joined inner handle) was
 * marked for rollback; the thread's previous transaction connection is restored on close.
 */
public class TXHandle implements AutoCloseable {
    private final Connection own;
    private final Connection previous;
    private final TXHandle outer;
    private boolean rollback;

    TXHandle(Connection own, Connection previous, TXHandle outer) {
        this.own = own;
        this.previous = previous;
        this.outer = outer;
    }

    /** The transaction is rolled back when its outermost handle closes. */
    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        TX.pop(this);
        if (own == null) {
            Jdbc.bindTxConnection(previous);
            return;
        }
        try {
            if (rollback) {
                own.rollback();
            } else {
                own.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("transaction end failed: " + e.getMessage(), e);
        } finally {
            try {
                own.close();
            } catch (SQLException ignored) {
                // the connection is gone already
            }
            Jdbc.bindTxConnection(previous);
        }
    }
}
