// Stand-in for Zendesk's Logger: only keeps whether logging is on.
package com.zendesk.logger;

public class Logger {
    public static boolean loggable;

    public static void setLoggable(boolean loggable) {
        // Only stores the flag, and nothing here logs, unlike Zendesk's Logger.
        Logger.loggable = loggable;
    }
}
