package com.galvezo.shared.util;

import android.util.Log;

/**
 * Static logger. The tag is the calling class's simple name; the no-argument forms log the calling
 * method's name.
 */
public final class XLog {

    private XLog() {
    }

    public static void d() {
        Log.d(callerTag(), callerMethod());
    }

    public static void d(String msg) {
        Log.d(callerTag(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(callerTag(), String.valueOf(msg));
    }

    public static void v() {
        Log.v(callerTag(), callerMethod());
    }

    public static void v(String msg) {
        Log.v(callerTag(), String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(callerTag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(callerTag(), String.valueOf(msg), throwable);
    }

    /**
     * The frame of the code that called XLog: 0 is getStackTrace, 1 this helper, 2 the XLog
     * method, 3 its caller.
     */
    private static StackTraceElement caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        return trace.length > 4 ? trace[4] : trace[trace.length - 1];
    }

    private static String callerTag() {
        String className = caller().getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String callerMethod() {
        return caller().getMethodName() + "()";
    }
}
