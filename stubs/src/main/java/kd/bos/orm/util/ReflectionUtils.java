package kd.bos.orm.util;

import java.lang.reflect.AccessibleObject;

/** Stand-in for the host platform's reflection helper. */
public class ReflectionUtils {

    public static void makeAccessible(AccessibleObject member) {
        member.setAccessible(true);
    }
}
