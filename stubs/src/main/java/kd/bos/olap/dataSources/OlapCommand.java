package kd.bos.olap.dataSources;

import java.util.List;

import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.metadata.MetadataTypes;
import kd.bos.olap.metadata.StringMetadataBuilder;

/**
 * Stand-in for the host platform's OLAP client: runs a command on the connection's cube in the
 * in-memory cube store.
 *
 * Functions (executeFunction, arguments and answers are text, lists as JSON):
 * getMetadata(path: "" the cube, "Dim", "Dim@member") -> exist, children (dimensions or members),
 * defaultMember, storageType, factors; getFactors(path: "Dim" or "Dim@member") -> result (list of
 * {name, storageType, factors: [{name, operator}]}); getCubeMeasures(prefixName) -> measures;
 * getLockRules -> names; createLockRule / alterLockRule(name, scope: {dim: [members]});
 * dropLockRule(name).
 */
public class OlapCommand {
    private final OlapConnection conn;
    private final CommandInfo command;

    public OlapCommand(OlapConnection conn, CommandInfo command) {
        this.conn = conn;
        this.command = command;
    }

    /** Runs a metadata command. */
    public void executeNonQuery() {
        MetadataCommandInfo meta = (MetadataCommandInfo) command;
        if (meta.getMetadataType() == MetadataTypes.Cube) {
            if (meta.getAction() == CommandTypes.drop) {
                Cube.drop(meta.getName());
            } else {
                Cube.getOrCreate(meta.getName());
            }
            return;
        }
        String owner = meta.getOwnerUniqueName();
        boolean isDim = meta.getMetadataType() == MetadataTypes.Dimension;
        String cubeName = isDim || owner.lastIndexOf('.') < 0 ? owner : owner.substring(0, owner.lastIndexOf('.'));
        Cube cube = conn.cube(cubeName, isDim && meta.getAction() == CommandTypes.create);
        if (cube == null) {
            throw new OlapServerRuntimeException("cube " + cubeName + " does not exist");
        }
        cube.metadata(meta);
    }

    public OlapDataReader executeReader(StringMetadataBuilder builder) {
        SelectCommandInfo select = (SelectCommandInfo) command;
        Cube cube = conn.cube(null, false);
        List<Object[]> rows = cube == null ? new java.util.ArrayList<>() : cube.select(select);
        int fields = select.getDimensions().size() + (select instanceof DistinctSelectCommandInfo ? 0 : select.getMeasures().size());
        return new OlapDataReader(rows, fields);
    }

    public OlapDataWriter CreateWriter() {
        return new OlapDataWriter(conn.cube(null, true), (SaveCommandInfo) command);
    }

    public void executeCompute() {
        conn.cube(null, true).compute((ComputingCommandInfo) command);
    }

    public PropertyBag executeFunction() {
        FunctionCommandInfo function = (FunctionCommandInfo) command;
        Cube cube = conn.cube(null, function.getName().endsWith("LockRule"));
        return cube == null ? new Cube(conn.getCubeName()).function(function, false) : cube.function(function, true);
    }
}
