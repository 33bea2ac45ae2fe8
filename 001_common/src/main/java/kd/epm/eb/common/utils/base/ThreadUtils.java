/*
 * Reads the current thread's stack to pick out one call frame and formats it as
 * "class.method(line)". Frames can be chosen by a fixed depth, by the first frame of a named
 * class, or as the nearest frame outside both this class and a named one.
 */
package kd.epm.eb.common.utils.base;

public class ThreadUtils {
  protected static final String CLASS_NAME = ThreadUtils.class.getName();

  /**
   * Index 0 is Thread.getStackTrace, 1 this method and 2 its direct caller; an index past the
   * stack depth throws ArrayIndexOutOfBoundsException.
   */
  @Deprecated
  public static String getAlgoKeyString(int indexInt) {
    StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[indexInt];
    return getStackTraceElementString(stackTraceElement);
  }

  @Deprecated
  public static String getPluginAlgoKeyString() {
    // Depth 3 skips getStackTrace, getAlgoKeyString and this method, naming whoever called
    // getPluginAlgoKeyString.
    return getAlgoKeyString(3);
  }

  /**
   * Returns the innermost frame of the named class, or null if that class is not on the stack.
   */
  public static StackTraceElement getStackTraceElement(String classNameString) {
    for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
      if (stackTraceElement.getClassName().equals(classNameString)) {
        return stackTraceElement;
      }
    }
    return null;
  }

  public static StackTraceElement getExcludedStackTraceElement(String classNameString) {
    StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
    for (int i = 0; i < stackTraceElementArray.length; i++) {
      // frame 0 is Thread.getStackTrace itself
      if (i != 0) {
        StackTraceElement stackTraceElement = stackTraceElementArray[i];
        // Stops at the first frame outside ThreadUtils and the named class; if that class is not
        // on the stack, this is simply the frame that called into ThreadUtils.
        if (!stackTraceElement.getClassName().equals(CLASS_NAME) && !stackTraceElement.getClassName().equals(classNameString)) {
          return stackTraceElement;
        }
      }
    }
    return null;
  }

  /**
   * A null frame gives an empty string; otherwise something like "a.b.C.run(42)", where the line
   * number is negative when the stack has none.
   */
  public static String getStackTraceElementString(StackTraceElement stackTraceElement) {
    if (stackTraceElement == null) {
      return "";
    }
    return stackTraceElement.getClassName() + "."
        + stackTraceElement.getMethodName()
        + "("
        + stackTraceElement.getLineNumber()
        + ")";
  }

  public static String getStackTraceElementString(String classNameString) {
    return getStackTraceElementString(getStackTraceElement(classNameString));
  }


  public static String getExcludedStackTraceElementString(String classNameString) {
    return getStackTraceElementString(getExcludedStackTraceElement(classNameString));
  }
}
