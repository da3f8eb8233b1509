/*
 * Writes warning-level log lines under the app's fixed log tag.
 */
package unnamed;

import android.util.Log;

public final class Diagnostics {

    /**
     * Logs the problem and returns, so the caller decides what follows.
     */
    public static void report(String message) {
        Log.w("TerziPlus", message);
    }
}
