package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the host platform's serialization helpers: JSON through fastjson, binary through
 * Java serialization, Base64 text for binary.
 */
public class SerializationUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    public static byte[] toByte(Object object) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
            oos.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("serialize error", e);
        }
    }

    public static Object fromByte(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("deserialize error", e);
        }
    }

    public static String serializeToBase64(Object object) {
        return Base64.getEncoder().encodeToString(toByte(object));
    }

    public static Object deSerializeFromBase64(String text) {
        return fromByte(Base64.getDecoder().decode(text));
    }
}
