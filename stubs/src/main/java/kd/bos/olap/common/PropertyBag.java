package kd.bos.olap.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's OLAP client: named text properties of a command (trace ids,
 * function arguments) and of a function's answer.
 */
public class PropertyBag {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void set(String name, String value) {
        values.put(name, value);
    }

    public String get(String name) {
        return values.get(name);
    }

    public Map<String, String> toMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
