package kd.bos.servicehelper;

import java.util.Date;

/** Stand-in for the host platform's time service: the time of this machine. */
public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
