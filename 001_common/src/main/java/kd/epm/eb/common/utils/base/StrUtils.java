/*
 * Fills "{}" placeholders in a text from the arguments, in order.
 */
package kd.epm.eb.common.utils.base;

/**
 * 字符串工具
 */
public class StrUtils {

    /**
     * 依次用参数替换模板中的 "{}"；参数多余时忽略，不足时保留余下的 "{}"。
     * 例：format("fid = {} and fnumber = '{}'", 1, "a") 得 "fid = 1 and fnumber = 'a'"
     */
    public static String format(String template, Object... args) {
        if (template == null || args == null || args.length == 0) {
            return template;
        }
        StringBuilder sb = new StringBuilder(template.length() + 16);
        int from = 0;
        for (Object arg : args) {
            // Each search starts past the last placeholder filled, so a "{}" inside an inserted
            // argument is never replaced.
            int at = template.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            // A null argument is appended as the text "null".
            sb.append(template, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(template.substring(from)).toString();
    }
}
