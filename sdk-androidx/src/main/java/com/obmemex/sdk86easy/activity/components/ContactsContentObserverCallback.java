/*
 * Told when the device's contacts change.
 */
package com.obmemex.sdk86easy.activity.components;

public interface ContactsContentObserverCallback {
    void onChange();
}
