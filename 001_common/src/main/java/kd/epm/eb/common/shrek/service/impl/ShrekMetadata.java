/*
 * Calls the server function getMetadata with a path argument on the caller's connection and turns
 * the returned property bag into a string map. getProperties reads the children entry of that map
 * and parses it as a JSON array of names.
 */
package kd.epm.eb.common.shrek.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.shrek.service.interfaces.IShrekMetadata;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;

/**
 * Asks the cube for its metadata through the server function "getMetadata".
 */
public class ShrekMetadata implements IShrekMetadata {

    @Override
    public Set<String> getProperties(OlapConnection conn, String cubeNumber, String path, boolean withChildren) {
        // Always asks for the children entry and parses it here; a missing or empty entry yields
        // an empty set.
        String children = getMetaData(conn, cubeNumber, path, true).get("children");
        Set<String> names = new LinkedHashSet<>();
        if (children != null && !children.isEmpty()) {
            // LinkedHashSet keeps the server's order of names and drops any repeated name.
            names.addAll(JSON.parseArray(children, String.class));
        }
        return names;
    }

    @Override
    public Map<String, String> getMetaData(OlapConnection conn, String cubeNumber, String path, boolean withChildren) {
        verifyElement(conn);
        verifyCube(cubeNumber);
        PropertyBag args = new PropertyBag();
        // A null path becomes "", which addresses the cube itself; spaces around a path are
        // trimmed.
        args.set("path", path == null ? "" : path.trim());
        FunctionCommandInfo function = new FunctionCommandInfo("getMetadata", args);
        ShrekIdCodeUtils.setTraceInfo(function, null);
        PropertyBag result = new OlapCommand(conn, function).executeFunction();
        // Copies into a new HashMap, so removing children below never alters the bag's own map; a
        // null result gives an empty map.
        Map<String, String> meta = new HashMap<>(result == null ? new HashMap<>() : result.toMap());
        if (!withChildren) {
            meta.remove("children");
        }
        return meta;
    }
}
