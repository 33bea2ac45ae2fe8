package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's resource manager: there are no translations here, so the given
 * text is returned as it is; loadResFormat fills the placeholders (%1, %2 ... and %s) with the arguments.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = args.length; i >= 1; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        if (result.contains("%s") || result.contains("%d")) {
            try {
                result = String.format(result, args);
            } catch (RuntimeException ignored) {
                // the text holds a literal percent sign: keep it as it is
            }
        }
        return result;
    }
}
