/*
 * Sends debug messages to the Android log under the tag AdLog.
 */
package solution.great.lib.core;

import android.util.Log;

public class AdLog {

    public static void logDebug(String message) {
        Log.d("AdLog", message);
    }
}
