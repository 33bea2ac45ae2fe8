/*
 * Binary-serializes an object, gzips the bytes and carries them as a String by mapping each byte
 * to one ISO-8859-1 character. unCompress maps the characters back to the same bytes, gunzips them
 * and deserializes the original object. Null or empty input yields null.
 */
package kd.epm.eb.common.utils.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 优化gzip，input使用byte流方式，节省byte数组存储空间
 * refer kd.epm.eb.common.spread.util.GZIPUtils
 *
 */
public class NewGzipUtils {

    public static final int BUFFER_SIZE = 8192;

    /**
     * 将传入对象压缩为字符串
     * @param object 可入参 {@link SerializationUtils#toByte(Object)} 使用二进制序列化的对象
     * @return 返回压缩后的字符串，编码格式使用默认 {@link StandardCharsets#ISO_8859_1 ISO_8859_1}
     */
    public static String compress(Object object){
        if (object == null){
            return null;
        }
        byte[] bytes = compressToByte(object);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }


    /**
     * 解压传入压缩文件，使用字符串传输，使用ISO_8859_1进行byte数组转换
     * @param compressData 压缩数据字符串
     * @return 返回解压的源对象或null
     */
    public static Object unCompress(String compressData) {
        if (StringUtils.isEmpty(compressData)) {
            return null;
        }
        byte[] _bytes = unCompressToByte(compressData.getBytes(StandardCharsets.ISO_8859_1));
        // Empty decompressed output gives null instead of trying to deserialize nothing.
        if (_bytes != null && _bytes.length != 0) {
            return SerializationUtils.fromByte(_bytes);
        }
        return null;
    }

    private static byte[] compressToByte(Object object) {
        if (object == null) {
            return null;
        }
        // 8192 is only the starting capacity, and the buffer grows as needed.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE)){
            try (GZIPOutputStream gzipOs = new GZIPOutputStream(out)){
                byte[] serializeBytes = SerializationUtils.toByte(object);
                gzipOs.write(serializeBytes);
                // Writes the gzip trailer before the bytes are read; the streams close only after
                // toByteArray, so without this the output would be truncated.
                gzipOs.finish();
                return out.toByteArray();
            }
        } catch (IOException e){
            throw new RuntimeException("gzip compress error.", e);
        }
    }

    private static byte[] unCompressToByte(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE)){
            try (ByteArrayInputStream in = new ByteArrayInputStream(bytes)){
                try (GZIPInputStream gzipIs = new GZIPInputStream(in)){
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length;
                    // read returns -1 at the end of the stream. Data that is not gzip raises an
                    // IOException, rethrown as RuntimeException.
                    while ((length = gzipIs.read(buffer)) != -1){
                        out.write(buffer, 0, length);
                    }
                    return out.toByteArray();
                }
            }
        } catch (IOException e){
            throw new RuntimeException("gzip uncompress error.", e);
        }
    }

}
