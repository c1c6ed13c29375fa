// Stand-in for SafeDK's instrumentation logger: the injected calls run and log nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
