/*
 * Stand-in for ActiveAndroid's logger, which no registry serves: the app calls only Log.v, and this
 * hands it on to android.util.Log.
 */
package com.activeandroid.util;

public final class Log {
    private Log() {}

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }
}
