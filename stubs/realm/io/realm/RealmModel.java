/* Stand-in for Realm Java's RealmModel (Realm's native store can't run off-device). */
package io.realm;

public interface RealmModel {
}
