package kd.epm.eb.common.utils.compress.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the values written while a tree is flattened and stands a short number for each:
 * encode gives a value's number, decode gives the value back; text that is not a number is
 * decoded as it is. The recorded values travel with the flattened rows.
 */
public class RecordingUtils {

    /**
     * codes maps each value to its index in values, so the two must change together.
     */
    private final Map<Object, Integer> codes = new HashMap<>();

    private final List<Object> values = new ArrayList<>();

    private final Properties properties = new Properties();

    public static RecordingUtils get() {
        return new RecordingUtils();
    }

    public Object encode(Object value) {
        if (value == null) {
            return null;
        }
        // Equal values share one number, their index in values, so the first value recorded is 0.
        // Values need stable equals and hashCode.
        return codes.computeIfAbsent(value, v -> {
            values.add(v);
            return values.size() - 1;
        });
    }

    public Object decode(Object value) {
        // Every Number is taken as an index, so only encoded values should be passed here.
        return value instanceof Number ? values.get(((Number) value).intValue()) : value;
    }

    public Object decode(Object value, Object defaultValue) {
        Object decoded = decode(value);
        return decoded == null ? defaultValue : decoded;
    }

    public Object encode(String property, Object value, Set<String> compressProperties) {
        return compressProperties.contains(property) ? encode(value) : value;
    }

    /** An empty text is no value. */
    public Object decode(String property, Object value, Set<String> compressProperties) {
        // Empty text decodes to null for every property, recorded or not.
        if ("".equals(value)) {
            return null;
        }
        return compressProperties.contains(property) ? decode(value) : value;
    }

    public Properties getProperties() {
        return properties;
    }

    public List<Object> getValues() {
        return values;
    }

    /** Takes the values recorded by another instance, so that their numbers decode here. */
    public void setValues(Collection<?> recorded) {
        // Replaces earlier records. Numbers from now on index the given list in its order.
        values.clear();
        codes.clear();
        values.addAll(recorded);
    }

    /** The properties whose values are recorded. */
    public static class Properties {

        private final Set<String> compressPropertiesSet = new HashSet<>();

        public Set<String> getCompressPropertiesSet() {
            return compressPropertiesSet;
        }
    }
}
