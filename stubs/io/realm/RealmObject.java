// Stands in for Realm's RealmObject, the base of the stored models. An object is valid while it
// is held by the in-memory store of Realm (this folder); copies made by copyFromRealm are not.
package io.realm;

public abstract class RealmObject {

    // Transient so that neither the store's field copies nor Gson pick it up.
    transient boolean stored;

    public final boolean isValid() {
        return stored;
    }

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
