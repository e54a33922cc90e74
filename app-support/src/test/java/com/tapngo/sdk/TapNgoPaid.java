package com.tapngo.sdk;

/** Test code alone: makes the Tap & Go stand-in answer paid (or unpaid again). */
public class TapNgoPaid {
    public static void set(boolean paid) {
        TapNgoSdk.paid = paid;
    }
}
