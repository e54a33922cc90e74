/* Stand-in for Realm Java's RealmResults (Realm's native store can't run off-device): the rows a query found; get past the end gives null. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return new RealmResults<>(realm, RealmQuery.sorted(rows, field, sort));
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, rows);
    }

    public boolean deleteAllFromRealm() {
        for (E row : rows) realm.remove(row);
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
