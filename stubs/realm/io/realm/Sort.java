/* Stand-in for Realm Java's Sort (Realm's native store can't run off-device). */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
