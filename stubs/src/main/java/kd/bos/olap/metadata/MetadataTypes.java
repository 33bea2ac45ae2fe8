package kd.bos.olap.metadata;

/** Stand-in for the host platform's OLAP client: the kind of object a metadata command creates, alters or drops. */
public enum MetadataTypes {
    Cube, Dimension, Member
}
