/* Stand-in for Realm Java's RealmQuery (Realm's native store can't run off-device): filters and sorts by a model's public fields. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return filter(field, value);
    }

    private RealmQuery<E> filter(String field, Object value) {
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            if (Objects.equals(value(row, field), value)) kept.add(row);
        }
        return new RealmQuery<>(realm, kept);
    }

    /**
     * Rows are fixed when the query is built, unlike Realm Java's results, which follow later
     * changes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return findAll().sort(field, sort);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Object value(Object row, String field) {
        try {
            // Reads only public fields, whereas Realm Java resolves names through the schema, so
            // private fields work there.
            return row.getClass().getField(field).get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + row.getClass().getSimpleName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(List<E> rows, final String field, Sort sort) {
        List<E> copy = new ArrayList<>(rows);
        Comparator<E> order = new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable x = (Comparable) value(a, field), y = (Comparable) value(b, field);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        };
        Collections.sort(copy, sort == Sort.DESCENDING ? Collections.reverseOrder(order) : order);
        return copy;
    }
}
