package kd.bos.orm.query.hugein;

import kd.bos.host.Settings;

/** Stand-in for the host platform's limit of values in one SQL "in" list: setting eb.orm.inMaxSize (default 1000). */
public class HugeInConfig {

    public static int inMaxSize() {
        return Integer.parseInt(Settings.get("eb.orm.inMaxSize", "1000"));
    }
}
