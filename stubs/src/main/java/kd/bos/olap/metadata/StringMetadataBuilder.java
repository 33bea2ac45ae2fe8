package kd.bos.olap.metadata;

/**
 * Stand-in for the host platform's OLAP client: asks a reader to give members as their number
 * strings, which is the only form the in-memory cube store gives.
 */
public final class StringMetadataBuilder {
    public static final StringMetadataBuilder INSTANCE = new StringMetadataBuilder();

    private StringMetadataBuilder() {
    }
}
