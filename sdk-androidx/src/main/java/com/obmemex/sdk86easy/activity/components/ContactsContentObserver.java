/*
 * Watches the contacts provider and tells its callback of each change, on the resolver's own
 * thread (no Handler), so the callback posts UI work itself.
 */
package com.obmemex.sdk86easy.activity.components;

import android.database.ContentObserver;

public class ContactsContentObserver extends ContentObserver {
    private final ContactsContentObserverCallback callback;

    public ContactsContentObserver(ContactsContentObserverCallback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        callback.onChange();
    }
}
