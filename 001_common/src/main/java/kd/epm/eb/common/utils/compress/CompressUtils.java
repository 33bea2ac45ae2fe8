/*
 * Implements ICompress on top of the base helpers. compress flattens a TreeNode into arrays, or
 * serializes any other object as it is, then gzips and Base64-encodes the result. unCompress
 * reverses this, rebuilding a tree when the target class is a TreeNode type and otherwise reading
 * the JSON into the class. Each call builds its own LogStats and logs it in a finally block, even
 * on failure. compressByDeflater and unCompressByInflater separately give a raw zlib round trip
 * for UTF-8 text.
 */
package kd.epm.eb.common.utils.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.LogStats;

public class CompressUtils extends AbstractCompressUtils implements ICompress {

    public static final Log log = LogFactory.getLog(CompressUtils.class);

    /**
     * Each call returns a new instance, and the class holds no instance fields, so calls share no
     * state.
     */
    public static CompressUtils get() {
        return new CompressUtils();
    }


    @Override
    public String compress(Object object, CompressParams params) {
        if (object == null) {
            return null;
        }

        LogStats stats = new LogStats("budget-serialize-log : ");
        stats.addInfo("begin-compress.");

        String compressData;
        try {
            // params may be null only when object is not a TreeNode, because toArrays reads params
            // for trees.
            List<Object[]> arrays = toArrays(object, params);
            if (arrays != null) {
                compressData = compressData(arrays, stats);
            } else {
                //业务递归对象本身，直接序列化
                compressData = compressData(object, stats);
            }
        } finally {
            stats.addInfo("end-compress.");
            log.info(stats.toString());
        }

        return compressData;
    }

    @Override
    public <T> T unCompress(String unCompressData, Class<T> classType) {
        if (unCompressData == null || classType == null) {
            return null;
        }

        LogStats stats = new LogStats("budget-serialize-log : ");
        stats.addInfo("begin-unCompress.");

        T result = null;
        try {

            String _unCompressData = unCompressData(unCompressData, stats);
            if (_unCompressData == null) {
                return result;
            }

            // Subclasses of TreeNode also take the tree path, but the object returned is whatever
            // Node2Array builds, not an instance made from classType.
            if (TreeNode.class.isAssignableFrom(classType)) {
                result = fromArrays(_unCompressData);
            } else {
                result = SerializationUtils.fromJsonString(_unCompressData, classType);
            }

        } finally {
            stats.addInfo("end-unCompress.");
            log.info(stats.toString());
        }

        return result;
    }


    /**
     * Accepts a String, encoded as UTF-8, or a byte array; any other non-null type fails the cast.
     */
    public byte[] compressByDeflater(Object inputStr){
        byte[] inputData;
        if(inputStr instanceof String){
            // Encoded as UTF-8 to match the decoding in unCompressByInflater.
            inputData = inputStr.toString().getBytes(StandardCharsets.UTF_8);
        }else{
            inputData = (byte[]) inputStr;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(inputData);
        // Marks the end of input; without it finished() never turns true and the loop below would
        // not end.
        deflater.finish();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()){
            // Output is copied in 1024-byte chunks, so 3000 compressed bytes take three passes:
            // 1024, 1024 and 952.
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                baos.write(buffer, 0, count);
            }
            // Frees the native zlib memory held by the Deflater.
            deflater.end();
            return baos.toByteArray();
        }catch (IOException e){
            throw new RuntimeException("deflater-compress-error.", e);
        }
    }

    public String unCompressByInflater(byte[] compressedData) throws DataFormatException, UnsupportedEncodingException{
        Inflater inflater = new Inflater();
        inflater.setInput(compressedData);
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()){
            byte[] buffer = new byte[1024];
            // If the data is truncated or needs a dictionary, inflate returns 0 without finishing,
            // which is reported as a DataFormatException.
            while(!inflater.finished()){
                int byteCount = inflater.inflate(buffer);
                if (byteCount == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("inflater-incomplete-data.");
                }
                baos.write(buffer, 0, byteCount);
            }
            // Decoded as UTF-8 to match String input; bytes that are not valid UTF-8 come back as
            // replacement characters.
            return baos.toString("UTF-8");
        }catch (IOException e){
            throw new RuntimeException("deflater-uncompress-error.", e);
        } finally {
            // In finally, so the native memory is freed on success and on every exception.
            inflater.end();
        }
    }


}
