package kd.bos.servicehelper.permission;

/**
 * Stand-in for the host platform's permission service. The project only asks it to clear its
 * permission cache; this stand-in keeps no permission answers (the project's own checks read the
 * permission tables each time), so there is nothing to clear.
 */
public class PermissionServiceHelper {
    public static void clearAllCache() {
    }
}
