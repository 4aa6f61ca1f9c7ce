// Stands in for Realm's RealmChangeListener: told on the main looper after each commit.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
