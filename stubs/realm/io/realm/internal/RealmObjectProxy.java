/* Stand-in for Realm Java's RealmObjectProxy (Realm's native store can't run off-device): the type of generated proxies, none of which this store makes. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
