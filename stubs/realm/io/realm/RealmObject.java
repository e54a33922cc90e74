/* Stand-in for Realm Java's RealmObject (Realm's native store can't run off-device): a stored object knows its Realm so it can delete itself. */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements RealmModel, Serializable {
    transient Realm realm;

    public void deleteFromRealm() {
        if (realm != null) realm.remove(this);
    }
}
