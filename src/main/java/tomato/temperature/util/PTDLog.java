/*
 * Wraps android.util.Log behind a global switch that is off by default. Each level method forwards
 * to print_log. When logging is enabled, print_log replaces the tag with TAG if ENABLE_TAG_NAME is
 * set, then prefixes the message with the source file and line of the code that called the level
 * method.
 */
package tomato.temperature.util;

public class PTDLog {

    public static boolean ENABLE_LOG = false;
    public static boolean ENABLE_TAG_NAME = true;
    public static String TAG = "PTD-100";

    public static void d(String tag, String msg) {
        print_log(android.util.Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        print_log(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String msg) {
        print_log(android.util.Log.ERROR, TAG, msg);
    }

    public static void i(String tag, String msg) {
        print_log(android.util.Log.INFO, tag, msg);
    }

    public static void v(String tag, String msg) {
        print_log(android.util.Log.VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        print_log(android.util.Log.WARN, tag, msg);
    }

    public static void print_log(int priority, String tag, String msg) {
        if(ENABLE_LOG == true) {
            if(ENABLE_TAG_NAME) {
                tag = TAG;
            }

            Exception e = new Exception();

            // Frame 0 is print_log and frame 1 is the level method, so frame 2 is their caller; a
            // direct call to print_log reports the frame one level above its caller.
            StackTraceElement s = e.getStackTrace()[2];

            String header_temp = "[" + s.getFileName() + ":" + s.getLineNumber() + "] ";
            String total_msg = header_temp + " " + msg;
            android.util.Log.println(priority, tag, total_msg);
        }

    }

}
