package kd.bos.instance;

import kd.bos.host.Settings;

/** Stand-in for the host platform's instance information. */
public class Instance {
    public static String getClusterName() {
        return Settings.get("eb.cluster", "local");
    }
}
