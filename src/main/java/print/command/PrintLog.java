/*
 * Writes debug messages to logcat under the PrintPlugin tag.
 */
package print.command;

import android.util.Log;

public class PrintLog {
    public static void log(String msg) {
        Log.d("PrintPlugin", msg);
    }
}
