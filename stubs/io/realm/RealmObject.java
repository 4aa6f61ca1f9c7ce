// Stands in for Realm's RealmObject, the base of the stored models. A managed object is one the
// in-memory store of Realm (this folder) holds or held, and is valid while it holds it; an
// unmanaged object, such as a copy made by copyFromRealm, is always valid.
package io.realm;

public abstract class RealmObject {

    // Transient so that neither the store's field copies nor Gson pick them up.
    transient boolean stored;
    transient boolean managed;

    public final boolean isValid() {
        return !managed || stored;
    }

    public final boolean isManaged() {
        return managed;
    }

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
