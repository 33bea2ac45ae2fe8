package kd.bos.metadata.entity.commonfield;

/** Stand-in for the host platform's design-time text field metadata. */
public class TextField extends Field {
}
