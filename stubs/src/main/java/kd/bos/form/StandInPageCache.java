package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform's page cache: one in-memory map per form view (big objects share it). */
public class StandInPageCache implements IPageCache {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public String getBigObject(String key) {
        return values.get(key);
    }

    @Override
    public void putBigObject(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void removeBigObject(String key) {
        values.remove(key);
    }
}
