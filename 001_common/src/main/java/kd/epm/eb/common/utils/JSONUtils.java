/*
 * Serializes to JSON and parses from JSON with one shared Jackson ObjectMapper. The general
 * toString and both parse methods turn Jackson failures into a KDBizException that carries only
 * the message. The overloads for rows leave IOException to the caller.
 */
package kd.epm.eb.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * JSON 序列化工具（jackson）。
 */
public class JSONUtils {

    /**
     * Unknown properties in the input are ignored rather than causing a failure, so JSON with
     * extra fields still parses into the target class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * 对象转JSON；无法序列化时抛出业务异常。
     */
    public static String toString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 数据行转JSON，调用方自行处理序列化失败。
     */
    public static String toString(Map<String, Object> row) throws IOException {
        // Overload resolution picks this method for an argument declared as Map<String, Object>.
        // Such callers must handle IOException, even though toString(Object) would have wrapped
        // it.
        return MAPPER.writeValueAsString(row);
    }

    /**
     * 多个数据行转JSON，调用方自行处理序列化失败。
     */
    public static String toString(Collection<Map<String, Object>> rows) throws IOException {
        return MAPPER.writeValueAsString(rows);
    }

    public static <T> T parse(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static <T> T parse(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
