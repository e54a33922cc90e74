/* Stand-in for React Native's Promise: settles the promise a JavaScript call returned. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /** Settles it as failed; the host's handler gets what JavaScript would catch, an error with the code and message. */
    default void reject(String code, String message) {
        resolve(new Exception(code + ": " + message));
    }
}
