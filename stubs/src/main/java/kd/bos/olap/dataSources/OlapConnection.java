package kd.bos.olap.dataSources;

import java.io.Closeable;

/**
 * Stand-in for the host platform's OLAP client: a connection to one cube of the in-memory cube
 * store (the cubes live in this JVM, shared by all connections). A sandbox is a private copy of the
 * cube that this connection's commands work on until the sandbox or the connection is closed.
 */
public class OlapConnection implements Closeable {
    private final String cubeName;
    private Cube sandbox;

    public OlapConnection(String cubeName) {
        this.cubeName = cubeName;
    }

    public String getCubeName() {
        return cubeName;
    }

    /** Nothing to connect to: the cube store is in this JVM. */
    public void Open() {
    }

    public void Close() {
        sandbox = null;
    }

    @Override
    public void close() {
        Close();
    }

    public boolean isSandboxEnv() {
        return sandbox != null;
    }

    /** Starts a sandbox: a copy of the cube as it is now; closing the handle drops it. */
    public Closeable createSandbox() {
        Cube cube = Cube.find(cubeName);
        Cube copy = cube == null ? new Cube(cubeName) : cube.copy();
        sandbox = copy;
        return () -> {
            if (sandbox == copy) {
                sandbox = null;
            }
        };
    }

    /** The cube a command of this connection works on: the sandbox for this connection's own cube. */
    Cube cube(String name, boolean create) {
        if (name == null || name.equals(cubeName)) {
            if (sandbox != null) {
                return sandbox;
            }
            name = cubeName;
        }
        return create ? Cube.getOrCreate(name) : Cube.find(name);
    }
}
