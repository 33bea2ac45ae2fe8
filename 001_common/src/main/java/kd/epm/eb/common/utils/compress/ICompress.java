package kd.epm.eb.common.utils.compress;

/**
 * Turns an object into compressed text and back.
 */
public interface ICompress {

    /**
     * unCompress reads text made by compress back as an instance of classType.
     */
    String compress(Object object, CompressParams params);

    <T> T unCompress(String unCompressData, Class<T> classType);
}
