package kd.bos.metadata.entity.commonfield;

/** Stand-in for the host platform's design-time multi-select combo field metadata: a combo field whose value holds several items. */
public class MulComboField extends ComboField {
}
