package kd.bos.login.actions;

/** Stand-in for the host platform's serialization helper of the login layer: JSON text. */
public class SerializationUtils {

    public static String toJsonString(Object object) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(object);
    }
}
