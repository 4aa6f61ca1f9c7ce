/*
 * Tests the index bookkeeping MediaQueueHelper keeps on RealmableVideo rows in the default Realm.
 * Each test starts from an empty queue, builds videos whose _id and videoId are the same string,
 * and checks the result through queue(), which writes each videoId followed by its index in
 * ascending index order, so "a0 b1" means a at 0 and b at 1. The checks show that indexes stay
 * numbered from 0 with no gaps after appends, inserts, swaps, removals and shuffles.
 */
package com.pridelio.maddj.adapter.helper;

import android.content.Context;

import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.util.RealmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaQueueHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyQueue() {
        // Removing all videos first makes each test number its queue from 0.
        MediaQueueHelper.removeAll(context, RealmableVideo.class);
    }

    @Test
    public void appendsNumberFromTheCountInTheGivenOrder() {
        append("a", "b");
        // appendMultiples numbers from the stored count in list order: with two stored, c gets 2
        // and d gets 3.
        MediaQueueHelper.appendMultiples(context, Arrays.asList(video("c"), video("d")), RealmableVideo.class);

        assertEquals("a0 b1 c2 d3", queue());
    }

    @Test
    public void insertAtMovesItemsAtAndAboveTheIndexUpOne() {
        append("a", "b", "c");
        // Inserting at 1 into a0 b1 c2 moves b to 2 and c to 3, giving the new item 1.
        MediaQueueHelper.insertAt(context, video("new"), 1, RealmableVideo.class);

        assertEquals("a0 new1 b2 c3", queue());
    }

    @Test
    public void swapExchangesTheIndexesOfStoredItems() {
        append("a", "b", "c");
        // swap gets managed objects read from the Realm, not the unmanaged copies that video()
        // builds.
        Realm realm = RealmUtils.getRealmInstance(context);
        MediaQueueHelper.swap(context,
                realm.where(RealmableVideo.class).equalTo("_id", "a").findFirst(),
                realm.where(RealmableVideo.class).equalTo("_id", "c").findFirst());

        assertEquals("c0 b1 a2", queue());
    }

    @Test
    public void removalsCloseTheGapSoAnAppendTakesTheNextIndex() {
        append("a", "b", "c", "d", "e");

        // removeItem gets a new object with only c's id and returns the removed row with its old
        // index 2; d and e then move down to 2 and 3.
        RealmableVideo removed = MediaQueueHelper.removeItem(context, video("c"), RealmableVideo.class);
        assertEquals(2, removed.getIndex());
        assertEquals("a0 b1 d2 e3", queue());

        // removeAt(0) returns the removed a, and the following append of f gets index 3, the count
        // left after two removals.
        assertEquals("a", MediaQueueHelper.removeAt(context, 0, RealmableVideo.class).get_id());
        append("f");
        assertEquals("b0 d1 e2 f3", queue());
    }

    @Test
    public void shuffleLeavesTheCurrentItemWhereItWas() {
        append("a", "b", "c", "d", "e", "f");

        // With selection 2 the returned position is still 2 and c is still at index 2.
        int current = MediaQueueHelper.shuffle(context, 2, RealmableVideo.class);

        assertEquals(2, current);
        assertEquals("c", MediaQueueHelper.getItemByIndex(context, current, RealmableVideo.class).get_id());
        List<RealmableVideo> videos = stored();
        List<String> ids = new ArrayList<>();
        // Each row's index must equal its place in index order, so the indexes are exactly 0 to 5;
        // the sorted ids show no video lost or repeated.
        for (int i = 0; i < videos.size(); i++) {
            assertEquals(i, videos.get(i).getIndex());
            ids.add(videos.get(i).get_id());
        }
        Collections.sort(ids);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), ids);
    }

    @Test
    public void anItemQueuedAgainStandsTwiceInTheOrderAdded() {
        for (String id : new String[]{"a", "b", "a", "c"}) {
            RealmableVideo video = video(id);
            // With an _id from createId, the second a becomes a row of its own, as the expected a0
            // b1 a2 c3 shows.
            video.set_id(RealmableVideo.createId(id));   // as the hosts make each added video
            MediaQueueHelper.append(context, video, RealmableVideo.class);
        }

        assertEquals("a0 b1 a2 c3", queue());
    }

    @Test
    public void getItemByIndexAndByIdGiveDetachedCopiesOrNull() {
        append("a", "b");

        RealmableVideo second = MediaQueueHelper.getItemByIndex(context, 1, RealmableVideo.class);
        assertEquals("b", second.get_id());
        // The returned video is not managed, so it is a copy not tied to the Realm.
        assertFalse(second.isManaged());
        assertEquals(1, MediaQueueHelper.getItemById(context, "b", RealmableVideo.class).getIndex());
        // Index 2 is past the two stored videos and "z" is no stored id, so both lookups give
        // null.
        assertNull(MediaQueueHelper.getItemByIndex(context, 2, RealmableVideo.class));
        assertNull(MediaQueueHelper.getItemById(context, "z", RealmableVideo.class));
    }

    private void append(String... ids) {
        for (String id : ids) {
            MediaQueueHelper.append(context, video(id), RealmableVideo.class);
        }
    }

    /**
     * _id and videoId get the same string; queue() prints the videoId.
     */
    private static RealmableVideo video(String id) {
        RealmableVideo video = new RealmableVideo();
        video.set_id(id);
        video.setVideoId(id);
        return video;
    }

    private List<RealmableVideo> stored() {
        // Sorting by index ascending gives the queue order that queue() prints.
        return RealmUtils.getRealmInstance(context).where(RealmableVideo.class).findAllSorted("index", Sort.ASCENDING);
    }

    /** The queue as video id and index pairs in index order. */
    private String queue() {
        StringBuilder queue = new StringBuilder();
        for (RealmableVideo video : stored()) {
            // A space goes only between entries, so the string has no leading or trailing space.
            queue.append(queue.length() == 0 ? "" : " ").append(video.getVideoId()).append(video.getIndex());
        }
        return queue.toString();
    }
}
