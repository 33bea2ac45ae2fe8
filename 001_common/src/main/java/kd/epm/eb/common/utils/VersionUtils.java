/*
 * Compares dotted version texts segment by segment as numbers.
 */
package kd.epm.eb.common.utils;

/**
 * 版本号工具。
 */
public class VersionUtils {

    /**
     * 逐段比较以点分隔的版本号，例如 "2.8.17" 与 "2.8.3" 比较得 1（17 大于 3）。缺少的段按 0 计，
     * 段中的非数字后缀（如 "9.2.5-SNAPSHOT"）被忽略。version 为空时返回 -1，target 为空时返回 1。
     *
     * @return 大于 0：version 较新；0：相同；小于 0：version 较旧
     */
    public static int compareVersion(String version, String target) {
        if (StringUtils.isEmpty(version)) {
            return -1;
        }
        if (StringUtils.isEmpty(target)) {
            return 1;
        }
        String[] v1 = version.trim().split("\\.");
        String[] v2 = target.trim().split("\\.");
        // The shorter version is padded with zeros, so "1.0" and "1" compare as equal.
        int size = Math.max(v1.length, v2.length);
        for (int i = 0; i < size; i++) {
            long n1 = i < v1.length ? toNumber(v1[i]) : 0L;
            long n2 = i < v2.length ? toNumber(v2[i]) : 0L;
            if (n1 != n2) {
                // The first differing segment decides; later segments are not read.
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Only the leading digits count: "5-SNAPSHOT" gives 5, and a segment with no leading
        // digit, such as "rc1", gives 0.
        return end == 0 ? 0L : Long.parseLong(part.substring(0, end));
    }
}
