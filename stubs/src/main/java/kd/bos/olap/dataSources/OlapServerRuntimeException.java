package kd.bos.olap.dataSources;

/** Stand-in for the host platform's OLAP client: an error the cube store raises for a command. */
public class OlapServerRuntimeException extends RuntimeException {
    public OlapServerRuntimeException(String message) {
        super(message);
    }
}
