/* Stand-in for React Native's Promise: settles the promise a JavaScript call returned. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
