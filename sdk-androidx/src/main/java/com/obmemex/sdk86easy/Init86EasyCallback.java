/*
 * Result of init86Easy: 0 when the user is signed in, -1 with the reason otherwise.
 */
package com.obmemex.sdk86easy;

public interface Init86EasyCallback {
    void onInit86EasyCallback(int resultCode, String msg);
}
