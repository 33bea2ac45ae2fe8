/*
 * Reads JSON text into objects through one shared Jackson mapper. Blank input becomes null and
 * parse failures become KDBizException.
 */
package kd.epm.eb.common.utils.base;

import java.io.IOException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDBizException;

/**
 * JSON 读写（jackson）。
 */
public class JsonUtils {

    /**
     * JSON fields with no matching property are skipped instead of failing. The mapper is
     * configured once and shared by both methods.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 把 JSON 文本读为给定类型；空文本返回 null，格式错误抛 KDBizException。
     */
    public static <T> T readValue(String json, Class<T> type) {
        // Whitespace-only text counts as empty and returns null.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new KDBizException("json read error: " + e.getMessage());
        }
    }

    /**
     * 把 JSON 文本读为给定的泛型类型；空文本返回 null，格式错误抛 KDBizException。
     */
    public static <T> T readValue(String json, TypeReference<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // The type reference carries generic arguments, such as the element type of a List,
            // that a Class cannot.
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new KDBizException("json read error: " + e.getMessage());
        }
    }
}
