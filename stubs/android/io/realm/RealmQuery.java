// Stand-in for io.realm.RealmQuery (Realm Java): filters a snapshot of one class's objects by
// their declared fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> kept = new ArrayList<>();
        for (E object : objects) {
            if (value.equals(fieldValue(object, fieldName))) {
                kept.add(object);
            }
        }
        objects.retainAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new ArrayList<>(objects));
    }

    /** Reads a declared field of the model class; an unknown name fails as Realm does. */
    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}
