// Stand-in for io.realm.Realm (Realm Java, whose core is native Android code): an in-memory store
// whose objects are kept per configuration name and shared by every instance opened on it.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Realm, which applies copyToRealm and delete at once inside the transaction and returns a
 * managed copy, this stub queues them until commitTransaction and returns the given object.
 * where() copies a snapshot instead of live results, and no instance is bound to a thread.
 */
public class Realm {
    private static final Map<String, List<RealmObject>> STORES = new HashMap<>();

    private final List<RealmObject> store;
    private List<Runnable> pending;
    private boolean closed;

    private Realm(List<RealmObject> store) {
        this.store = store;
    }

    /** Nothing to set up for the in-memory store. */
    public static void init(android.content.Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            List<RealmObject> store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new ArrayList<>();
                STORES.put(configuration.getRealmFileName(), store);
            }
            return new Realm(store);
        }
    }

    /** Writes made inside a transaction reach the store at commitTransaction. */
    public void beginTransaction() {
        checkOpen();
        pending = new ArrayList<>();
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (store) {
            for (Runnable write : pending) {
                write.run();
            }
        }
        pending = null;
    }

    public void cancelTransaction() {
        checkInTransaction();
        pending = null;
    }

    public boolean isInTransaction() {
        return pending != null;
    }

    public <E extends RealmObject> E copyToRealm(final E object) {
        checkInTransaction();
        pending.add(() -> store.add(object));
        return object;
    }

    public void delete(final Class<? extends RealmObject> clazz) {
        checkInTransaction();
        pending.add(() -> store.removeIf(clazz::isInstance));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        List<E> all = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store) {
                if (clazz.isInstance(object)) {
                    all.add(clazz.cast(object));
                }
            }
        }
        return new RealmQuery<>(all);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
