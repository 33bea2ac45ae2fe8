package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.Jdbc;

/**
 * Stand-in for the host platform's transactions, on the stand-in's database: the thread's
 * transaction connection (Jdbc) is used by DB and the ORM until the handle closes.
 * required() joins the thread's transaction or begins one; requiresNew() always begins its own
 * (the outer one waits); notSupported() runs without a transaction (auto-commit).
 */
public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        return required(null);
    }

    public static TXHandle required(String name) {
        Connection current = Jdbc.txConnection();
        if (current != null) {
            return push(new TXHandle(null, current, HANDLES.get().peek()));
        }
        return begin();
    }

    public static TXHandle requiresNew(String name) {
        return begin();
    }

    public static TXHandle notSupported() {
        return notSupported(null);
    }

    public static TXHandle notSupported(String name) {
        Connection previous = Jdbc.txConnection();
        Jdbc.bindTxConnection(null);
        return push(new TXHandle(null, previous, null));
    }

    private static TXHandle begin() {
        Connection previous = Jdbc.txConnection();
        try {
            Connection con = Jdbc.open();
            con.setAutoCommit(false);
            Jdbc.bindTxConnection(con);
            return push(new TXHandle(con, previous, null));
        } catch (SQLException e) {
            throw new IllegalStateException("cannot begin a transaction: " + e.getMessage(), e);
        }
    }

    private static TXHandle push(TXHandle handle) {
        HANDLES.get().push(handle);
        return handle;
    }

    static void pop(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
