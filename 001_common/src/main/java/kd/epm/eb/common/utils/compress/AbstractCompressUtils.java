/*
 * Turns objects into compressed Base64 text and back. compressData serializes to JSON, gzips the
 * JSON and Base64-encodes the gzip bytes, while unCompressData undoes the last two steps and
 * returns JSON text. toArrays flattens a TreeNode into a list of object arrays through Node2Array,
 * and fromArrays rebuilds the result from that JSON. Each step writes sizes to the caller's
 * LogStats, and a null input yields null.
 */
package kd.epm.eb.common.utils.compress;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.epm.eb.common.spread.util.GZIPUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.compress.object.node.Node2Array;

public abstract class AbstractCompressUtils {
    protected String compressData(Object arrays, LogStats stats) {

        if (arrays == null || stats == null){
            return null;
        }

        String _compressData;
        stats.addInfo("begin-serialize.");
        try {
            _compressData = SerializationUtils.toJsonString(arrays);
            // Logs the JSON character count here and the Base64 length after compression, so the
            // two entries compare raw and encoded size.
            stats.addInfo("before-compressData-size:" + _compressData.length());
            _compressData = SerializationUtils.serializeToBase64(GZIPUtils.compress(_compressData));
            stats.addInfo("end-compressData-size:" + _compressData.length());
        } finally {
            stats.addInfo("end-serialize.");
        }

        return _compressData;
    }


    protected String unCompressData(String unCompressData, LogStats stats) {

        if (unCompressData == null || stats == null){
            return null;
        }

        String _unCompressData;
        stats.addInfo("begin-unSerialize.");
        stats.addInfo("before-unCompressData-size:" + unCompressData.length());
        try {
            // The decoded Base64 must be a byte array, or the cast throws ClassCastException.
            _unCompressData = GZIPUtils.uncompressToString((byte[]) SerializationUtils.deSerializeFromBase64(unCompressData));
            stats.addInfo("end-unCompressData-size:" + _unCompressData.length());
        } finally {
            stats.addInfo("end-serialize.");
        }

        return _unCompressData;
    }


    /**
     * Returns null for anything that is not a TreeNode, and callers read that as a sign to
     * serialize the object directly. params must be non-null for trees.
     */
    protected List<Object[]> toArrays(Object object, CompressParams params) {

        if (object == null){
            return null;
        }

        List<Object[]> arrays = null;
        if (object instanceof TreeNode) {
            TreeNode _node = (TreeNode) object;

            Node2Array node2Array = Node2Array.get();
            String[] _properties = params.getProperties() != null ? params.getProperties() : node2Array.detectProperty(_node);

            // Extra properties go after the base ones, with no removal of duplicates: base {a,b}
            // plus extra {c} gives {a,b,c}.
            if (params.getExtProperties() != null && params.getExtProperties().length > 0) {
                String[] _extProperties = new String[_properties.length + params.getExtProperties().length];
                System.arraycopy(_properties, 0, _extProperties, 0, _properties.length);
                System.arraycopy(params.getExtProperties(), 0, _extProperties, _properties.length, params.getExtProperties().length);
                _properties = _extProperties;
            }

            // When no subset is given, every output property is compressed, extras included.
            String[] _compressProperties = params.getCompressProperties() != null ? params.getCompressProperties() : _properties;

            arrays = node2Array.toArray(_node, _properties, _compressProperties);
        }

        return arrays;
    }


    protected <T> T fromArrays(String unCompressData) {
        if (unCompressData == null){
            return null;
        }

        List nodes = SerializationUtils.fromJsonStringToList(unCompressData, Object[].class);
        // The cast to T is unchecked, so a wrong T fails only at the caller.
        return (T) Node2Array.get().fromArray(nodes);
    }
}
