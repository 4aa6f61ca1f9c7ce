// Stands in for Realm's Sort: the order of findAllSorted and RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
