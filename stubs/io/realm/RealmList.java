// Stands in for Realm's RealmList: here a plain list of model objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
