package kd.epm.eb.common.olapdao.valueConverter;

/**
 * Converts one row read from the cube ([value, member of each selected dimension...]) before it
 * reaches the caller; converters registered on a reader run in registration order.
 */
public interface ValueConverter {

    /**
     * Gets the previous converter's output. Index 0 is the value, followed by the member of each
     * selected dimension.
     */
    Object[] convert(Object[] values);
}
