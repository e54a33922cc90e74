/*
 * Watches the contacts provider: on each change it reloads the shared contact list
 * (GetPhoneContacts.updateContacts), then tells its callback, on the resolver's own thread (no
 * Handler), so the callback reads the new list and posts UI work itself.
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
        GetPhoneContacts.getInstance().updateContacts();
        callback.onChange();
    }
}
