/*
 * Stand-in for Realm Java (its native store can't run off-device): one store per configuration
 * name, a file in the app's files directory holding the stored objects (Java serialization),
 * read when the store is first opened and written after every transaction. Objects are live: a
 * change made inside a transaction is saved with it. A file whose classes no longer read back is
 * dropped when the configuration allows it, as deleteRealmIfMigrationNeeded does.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context context;
    private static final Map<String, Realm> OPEN = new HashMap<>();
    private final File file;
    private final List<RealmObject> objects = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static synchronized Realm getInstance(RealmConfiguration config) {
        File file = new File(context.getFilesDir(), config.name);
        Realm realm = OPEN.get(file.getAbsolutePath());
        if (realm == null) {
            realm = new Realm(file, config.deleteIfMigrationNeeded);
            OPEN.put(file.getAbsolutePath(), realm);
        }
        return realm;
    }

    private Realm(File file, boolean deleteIfMigrationNeeded) {
        this.file = file;
        if (!file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (Object row : (List<?>) in.readObject()) {
                ((RealmObject) row).realm = this;
                objects.add((RealmObject) row);
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            if (!deleteIfMigrationNeeded) throw new IllegalStateException("Migration needed: " + file, e);
            objects.clear();
            file.delete();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <E> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : objects) {
            if (row.getClass() == clazz) rows.add((E) row);
        }
        return new RealmQuery<>(this, rows);
    }

    public synchronized boolean isEmpty() {
        return objects.isEmpty();
    }

    public synchronized <E> E createObject(Class<E> clazz) {
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            ((RealmObject) row).realm = this;
            objects.add((RealmObject) row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Runs the transaction and saves the store; when it throws, the rows added or removed in it
     * are put back as they were.
     */
    public synchronized void executeTransaction(Transaction transaction) {
        List<RealmObject> before = new ArrayList<>(objects);
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            objects.clear();
            objects.addAll(before);
            throw e;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    synchronized void remove(Object row) {
        objects.remove(row);
    }
}
