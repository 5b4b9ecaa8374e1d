/*
 * Stand-in for Realm's io.realm.RealmQuery: a small replacement written from this app's calls,
 * because the Realm library is not served here. Finds stored objects of one class by field values.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, int value) {
        fields.add(field);
        values.add(Integer.valueOf(value));
        return this;
    }

    /**
     * Returns the stored (managed) instance itself, or null when none matches.
     */
    public E findFirst() {
        for (RealmObject object : Realm.storedObjects()) {
            if (object.getClass() == clazz && matches(object)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            Object stored = Realm.readField(object, fields.get(i));
            // Only int or Integer fields match here, while Realm also matches long fields.
            if (stored == null ? values.get(i) != null : !stored.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
