/*
 * Holds three optional property lists read by toArrays: properties replaces auto-detection,
 * extProperties is appended, and compressProperties picks what gets compressed. Null means the
 * default, and the asDefault factories never set extProperties.
 */
package kd.epm.eb.common.utils.compress;

public class CompressParams {

    //属性输出时，指定输出的属性
    private String[] properties = null;

    public void setProperties(String[] properties) {
        this.properties = properties;
    }

    public String[] getProperties() {
        return properties;
    }

    //属性输出时，指定额外输出的属性
    private String[] extProperties = null;

    public void setExtProperties(String... extProperties) {
        this.extProperties = extProperties;
    }

    public String[] getExtProperties() {
        return extProperties;
    }

    //数据压缩时，指定压缩的属性
    private String[] compressProperties = null;

    public void setCompressProperties(String[] compressProperties) {
        this.compressProperties = compressProperties;
    }

    public String[] getCompressProperties() {
        return compressProperties;
    }


    public static CompressParams asDefault() {
        return asDefault(null, null);
    }

    /**
     * A varargs call such as asDefault("a","b") sets only compressProperties, and properties stays
     * null.
     */
    public static CompressParams asDefault(String... compressProperties) {
        return asDefault(null, compressProperties);
    }

    public static CompressParams asDefault(String[] properties, String[] compressProperties) {
        CompressParams params = new CompressParams();
        params.setProperties(properties);
        params.setCompressProperties(compressProperties);
        return params;
    }

}
