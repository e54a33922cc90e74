/* Stand-in for the Tap & Go merchant SDK (a payment service, not to be had here): keeps the test-mode switch. */
package com.tapngo.sdk;

public class TapNgoSdk {
    static boolean testMode;

    public static void setTestMode(boolean testMode) {
        TapNgoSdk.testMode = testMode;
    }
}
