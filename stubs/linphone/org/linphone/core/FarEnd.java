/*
 * Part of the Linphone stand-in (liblinphone can't be had here): the far end of a call, played by
 * the tests. call() sends a caller's INVITE to a core's registered account, which rings on the
 * core's next iterate().
 */
package org.linphone.core;

public final class FarEnd {
    private FarEnd() {
    }

    /**
     * False when the core has no registered account to ring.
     */
    public static boolean call(LinphoneCore core, String caller) {
        return ((LinphoneCoreImpl) core).incoming(caller);
    }
}
