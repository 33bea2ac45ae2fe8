package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Stand-in for the host platform's JSON helper: JSON text through Jackson. */
public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toString(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }
}
