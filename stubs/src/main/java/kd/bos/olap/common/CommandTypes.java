package kd.bos.olap.common;

/** Stand-in for the host platform's OLAP client: the action of a metadata command on the in-memory cube store. */
public enum CommandTypes {
    create, alter, drop
}
