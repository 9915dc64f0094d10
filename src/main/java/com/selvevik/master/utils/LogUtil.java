/*
 * Wraps android.util.Log for three levels and writes only when Log.isLoggable allows the given tag
 * at that level. Each write prepends a prefix built from the calling frame on the current thread's
 * stack. The tag is always the one passed in, because useGivenTag returns true, so
 * getCallerClassName is never reached from these methods.
 */
package com.selvevik.master.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Locale;

/**
 * Log.
 */
public class LogUtil {

  public LogUtil() {
  }

  private static boolean isLoggable(String TAG, int level) {
    // Uses the platform's per-tag level, which by default passes INFO and above, so debug and
    // verbose stay silent unless the tag's level is lowered.
    return Log.isLoggable(TAG, level);
  }

  public static void debug(String TAG, String msg) {
    if (isLoggable(TAG, Log.DEBUG)) {
      String prefix = buildLocationPrefix();
      Log.d(useGivenTag() ? TAG : getCallerClassName(), prefix + msg);
    }
  }

  public static void verbose(String TAG, String msg) {
    if (isLoggable(TAG, Log.VERBOSE)) {
      String prefix = buildLocationPrefix();
      Log.v(useGivenTag() ? TAG : getCallerClassName(), prefix + msg);
    }
  }

  public static void error(String TAG, String msg) {
    if (isLoggable(TAG, Log.ERROR)) {
      String prefix = buildLocationPrefix();
      Log.e(useGivenTag() ? TAG : getCallerClassName(), prefix + msg);
    }
  }

  private static boolean useGivenTag() {
    return true;
  }

  @SuppressLint("DefaultLocale")
  private static String buildLocationPrefix() {
    // Frame 4 is read as the code that called debug, verbose or error, two calls above this
    // method. Its method name and line number go to String.format together with the outer caller
    // class name, and null is returned when the stack is shorter than four frames.
    StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
    String prefix = null;
    if (null != stackTraceElementArray && stackTraceElementArray.length >= 4) {
      String methodName = stackTraceElementArray[4].getMethodName();
      int lineNumber = stackTraceElementArray[4].getLineNumber();
      prefix = String.format("", getOuterCallerClassName(), methodName, lineNumber, Locale.CHINESE);
    }
    return prefix;
  }

  private static String getCallerClassName() {
    StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
    String callerClass = null;
    if (null != stackTraceElementArray && stackTraceElementArray.length >= 4) {
      callerClass = stackTraceElementArray[4].getClassName();

      if (callerClass != null) {
        // extracts simple Class name, if prefix ends with '.'
        int lastIndex = callerClass.lastIndexOf(".");
        if (lastIndex != -1) {
          callerClass = callerClass.substring(lastIndex + 1);
        }

        // an inner class is represented by an Outer-Class$Inner
        // we're only interested in the outer Class-name
        int endIndex = callerClass.indexOf('$');
        if (endIndex != -1) {
          callerClass = callerClass.substring(0, endIndex);
        }
      }
    }
    return callerClass;
  }

  // 寻找调用的真实类
  private static String getOuterCallerClassName() {
    // Same trimming as getCallerClassName but one frame higher, at index 5; for example,
    // com.x.Foo$Bar becomes Foo.
    StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
    String callerClass = null;
    if (null != stackTraceElementArray && stackTraceElementArray.length >= 4) {
      callerClass = stackTraceElementArray[5].getClassName();

      if (callerClass != null) {
        // extracts simple Class name, if prefix ends with '.'
        int lastIndex = callerClass.lastIndexOf(".");
        if (lastIndex != -1) {
          callerClass = callerClass.substring(lastIndex + 1);
        }

        // an inner class is represented by an Outer-Class$Inner
        // we're only interested in the outer Class-name
        int endIndex = callerClass.indexOf('$');
        if (endIndex != -1) {
          callerClass = callerClass.substring(0, endIndex);
        }
      }
    }
    return callerClass;
  }
}
