package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Map;
import java.util.Set;

import kd.bos.olap.dataSources.OlapConnection;

/**
 * Reads what a cube holds: its dimensions, a dimension's members, and whether they exist.
 */
public interface IShrekMetadata extends IShrekVerify {

    /**
     * Names of the children of a path of the cube: "" gives the cube's dimensions, a dimension
     * number gives its members. An unknown path gives an empty set.
     */
    Set<String> getProperties(OlapConnection conn, String cubeNumber, String path, boolean withChildren);

    /**
     * The cube's metadata of a path ("" the cube, a dimension, or "Dim@member"): "exist" is
     * "true" or "false"; with children, "children" lists the child names as JSON.
     */
    Map<String, String> getMetaData(OlapConnection conn, String cubeNumber, String path, boolean withChildren);
}
