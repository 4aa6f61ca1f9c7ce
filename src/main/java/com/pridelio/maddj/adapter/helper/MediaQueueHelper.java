package com.pridelio.maddj.adapter.helper;

import android.content.Context;

import com.pridelio.maddj.models.db.Indexable;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.util.ShuffleUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * Methods to handle the modification and retrieval of queued media.
 * Removal of items will rearrange the order of its data entry, to match it's current position.
 * Appending multiples of items will be always be added in the order given.
 *
 */
public class MediaQueueHelper {

    /**
     * Insert a new item to a specified index, effectively moving existing item to the next index.
     * @param context Context
     * @param item Item to be added to the queue
     * @param index index position to be inserted
     * @param clazz Type of item to be generalized for insertion
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    public static <T extends RealmObject & Indexable> void insertAt(Context context, T item, int index, Class<T> clazz) {
        // Existing items at index and above move up one first, so the index is free. Example:
        // items 0..4, insert at 2 gives 0, 1, new 2, then 3, 4, 5. The shift and the write are
        // separate transactions.
        updateFromIndex(context, index, clazz);
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        item.setIndexValue(index);
        // If an item with the same primary key is already stored, it is updated in place and takes
        // the new index.
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Append a new item to the end of the queue
     * @param context Context
     * @param item Item to be added to the queue
     * @param clazz Type of item to be generalized for insertion
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    public static <T extends RealmObject & Indexable> void append(Context context, T item, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        // The count is read inside the transaction, so the new index equals the stored item count.
        // For example, with three items the new one gets index 3. This relies on indexes running
        // 0..n-1.
        long count = realm.where(clazz).count();

        item.setIndexValue((int) count);
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Append a new list of items to the end of the queue, in the order as provided by the list
     * @param context Context
     * @param items List of items to be added to the queue
     * @param clazz Type of item to be generalized for insertion
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    public static <T extends RealmObject & Indexable> void appendMultiples(Context context, List<T> items, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        // Indexes continue from the stored count in list order. For example, with a count of 4,
        // three items get 4, 5 and 6.
        int count = (int) realm.where(clazz).count();

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndexValue(i+count);
        }

        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Swap the order of 2 queued items
     * @param context Context
     * @param item1 Item to be swapped
     * @param item2 Item to be swapped. Order of item1 and item2 does not matter.
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    public static <T extends RealmObject & Indexable> void swap(Context context, T item1, T item2) {
        // Both items must be managed Realm objects for the new indexes to be written by this
        // commit.
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        int temp = item1.getIndexValue();
        item1.setIndexValue(item2.getIndexValue());
        item2.setIndexValue(temp);

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shuffle and keep the current position of the current track.
     * @param context Context
     * @param currentTrack Position of current track to keep
     * @param clazz Type of item to be generalized for insertion
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     * @return Index of the current item after the shuffle
     */
    public static <T extends RealmObject & Indexable> int shuffle(Context context, int currentTrack, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);

        RealmList<T> list = new RealmList<T>();
        // Loads the queue in index order, so each list position matches the current queue position
        // before shuffling.
        list.addAll(realm.where(clazz).findAllSorted("index", Sort.ASCENDING));

        // Setting indexes on managed objects must happen inside a write transaction.
        realm.beginTransaction();

        int updatedIndex =  ShuffleUtils.shuffleWithSelection(list, currentTrack);

        // List position after the shuffle becomes the stored index, so indexes come out as 0..n-1.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndexValue(i);
        }

        realm.commitTransaction();
        realm.close();

        return updatedIndex;
    }

    /**
     * Get Media based on it's database ID (which is a string)
     * Warning: This is unaffected by it's queue position
     * @param context Context
     * @param id Database id of item
     * @param clazz Type to search for within queue
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     * @return Returns current item with given database id, or null if non existent
     */
    public static <T extends RealmObject & Indexable> T getItemById(Context context, String id, Class<T> clazz) {
        // Returns a detached copy so it stays usable after the Realm is closed, or null if no item
        // has that id.
        T returnObj = null;
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        T item = realm.where(clazz).equalTo("_id", id).findFirst();
        if (item != null) {
            returnObj = realm.copyFromRealm(item);
        }

        realm.commitTransaction();
        realm.close();
        return returnObj;
    }

    /**
     * Get item from the queue by it's queue position
     * @param context Context
     * @param index Queue index position of item
     * @param clazz Type to search for within queue
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     * @return Returns item at given position, or null if non existent
     */
    public static <T extends RealmObject & Indexable> T getItemByIndex(Context context, int index, Class<T> clazz) {
        T returnObj = null;
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        // If several items share an index, findFirst returns only one of them.
        T item = realm.where(clazz).equalTo("index", index).findFirst();
        if (item != null) {
            returnObj = realm.copyFromRealm(item);
        }

        realm.commitTransaction();
        realm.close();
        return returnObj;
    }

    /**
     * Remove item from the queue. This will rearranged it's index at the given position.
     * @param context Context
     * @param itemToRemove Item to remove from queue
     * @param clazz Type of item within queue
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     * @return Last known instance of item before it's deletion, or null if not found
     */
    public static <T extends RealmObject & Indexable> T removeItem(Context context, T itemToRemove, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        T item = null;

        realm.beginTransaction();
        // Looks up the stored item by _id, so the passed object may be a detached copy and its own
        // index is not used.
        T result = realm.where(clazz).equalTo("_id", itemToRemove.getDBId()).findFirst();
        if (result != null) {
            item = realm.copyFromRealm(result);
            result.deleteFromRealm();
        }

        // The deletion is committed and the Realm closed before renumbering, because
        // updateFromIndex opens its own instance and transaction.
        realm.commitTransaction();
        realm.close();

        // From -1 the whole queue is renumbered 0..n-1, which closes the gap.
        updateFromIndex(context, -1, clazz);
        return item;
    }

    /**
     * Remove item from the queue. This will rearranged it's index at the given position.
     * @param context Context
     * @param index Position of item to remove in queue
     * @param clazz Type of item within queue
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     * @return Last known instance of item before it's deletion, or null if not found
     */
    public static <T extends RealmObject & Indexable> T removeAt(Context context, int index, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        T item = null;

        realm.beginTransaction();
        // The item is matched by its stored index field, not by list position.
        T result = realm.where(clazz).equalTo("index", index).findFirst();
        if (result != null) {
            item = realm.copyFromRealm(result);
            result.deleteFromRealm();
        }

        realm.commitTransaction();
        realm.close();

        // From -1 the whole queue is renumbered 0..n-1, which closes the gap.
        updateFromIndex(context, -1, clazz);
        return item;
    }

    /**
     * Removes all queued entries (of the specified class type)
     * @param context Context
     * @param clazz Class type of item to be deleted
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    public static <T extends RealmObject & Indexable> void removeAll(Context context, Class<T> clazz) {
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();
        // Deletes every stored object of clazz.
        realm.delete(clazz);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Helper function that increments each index from a given index,
     * in order to remain consistent within the queue after an update.
     * @param context Context
     * @param index Item to be inserted at this given position
     * @param clazz Type of items within queue
     * @param <T> Object that extends the required functionality, and should be persisted by the library Realm
     */
    private static <T extends RealmObject & Indexable> void updateFromIndex(Context context, int index, Class<T> clazz) {
        // Every item whose index is at or above the given index is renumbered consecutively from
        // index + 1, in ascending order.
        Realm realm = RealmUtils.getRealmInstance(context);
        realm.beginTransaction();

        RealmResults<T> list =
                realm.where(clazz).greaterThanOrEqualTo("index", index).findAllSorted("index", Sort.ASCENDING);

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndexValue(index+i+1);
        }

        realm.commitTransaction();
        realm.close();
    }
}
