package kd.bos.form;

/** Stand-in for the host platform's page cache: string values a form keeps between requests, by key. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    String getBigObject(String key);

    void putBigObject(String key, String value);

    void removeBigObject(String key);
}
