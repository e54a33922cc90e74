/* Stand-in for Linphone 3.x's LinphoneLogHandler (liblinphone can't be had here): receives the core's log lines. */
package org.linphone.core;

public interface LinphoneLogHandler {
    void log(String domain, int level, String tag, String message, Throwable error);
}
