/*
 * Wraps android.util.Log so that debug, info, verbose, warning and wtf messages appear only after
 * setDebugEnabled(true), while errors are always logged. Every tag gets the FILTER suffix
 * appended.
 */
package com.pelvetor.intesishome.utils;

import android.util.Log;

public class Logger {

    private static boolean DEBUG = false;
    private static final String FILTER = "(HOUSEINHAND) ";

    public static void setDebugEnabled(boolean value) {
        DEBUG = value;
    }


    public static void d(String tag, String msg) {
        if(DEBUG) {
            // The fixed suffix lets all of this app's output be filtered by one tag fragment.
            Log.d(tag.concat(FILTER), msg);
        }
    }

    public static void i(String tag, String msg) {
        if(DEBUG) {
            Log.i(tag.concat(FILTER), msg);
        }
    }

    public static void v(String tag, String msg) {
        if(DEBUG) {
            Log.v(tag.concat(FILTER), msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag.concat(FILTER), msg);
    }

    public static void w(String tag, String msg) {
        if(DEBUG) {
            Log.w(tag.concat(FILTER), msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if(DEBUG) {
            Log.wtf(tag.concat(FILTER), msg);
        }
    }
}
