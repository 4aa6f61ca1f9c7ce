/*
 * Robolectric tests for the YouTube features of VideoPlayerActivity against a running
 * WebApiServer. They cover playing, queueing and mixing search results, a mix that fails, and
 * saving the queue as a playlist and importing it again. setUp empties the queue and registers a
 * signed-in Google account with the GET_ACCOUNTS permission before it builds the activity. Each
 * action reopens the search dialog through openSearch. menuItem picks a row menu entry and, except
 * for a mix, waits until the stored queue changes. queue() reads the video names in index order,
 * joined by "|".
 */
package com.pridelio.maddj.ui.video;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableVideo;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.webapi.WebApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Sort;

import static com.pridelio.maddj.ApiTestSupport.await;
import static com.pridelio.maddj.ApiTestSupport.clickPopupItem;
import static com.pridelio.maddj.ApiTestSupport.fragment;
import static com.pridelio.maddj.ApiTestSupport.search;
import static com.pridelio.maddj.ApiTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15, J17, J18 from VideoPlayerActivity against the web API replacement. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VideoPlayerActivity host;

    @Before
    public void setUp() throws Exception {
        WebApiServer.start();
        MediaQueueHelper.removeAll(app, RealmableVideo.class);
        // The signed-in user's Google account, which the YouTube helper's credential picks.
        AccountUtils.setUserEmail(app, "host@example.com");
        shadowOf(AccountManager.get(app)).addAccount(new Account("host@example.com", "com.google"));
        // Makes Robolectric's permission check for GET_ACCOUNTS succeed for the app.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        host = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WebApiServer.stop();
    }

    @Test
    public void searchResultPlaysNowPlaysNextQueuesAndMixes() throws Exception {
        RecyclerView list = openSearch("Neon Harbor");
        // Titles are read from the first results so the later queue contents can be matched
        // against them.
        String first = title(list, 0), second = title(list, 1), third = title(list, 2);
        // A click on the row content plays that result at once.
        row(list, 0).findViewById(R.id.content).performClick();
        await("play now", () -> host.currentVideo != null);
        assertEquals(first, host.currentVideo.getName());

        // Queue is first; adding the third gives first|third, and play next puts the second after
        // the current first, giving first|second|third.
        menuItem(openSearch("Neon Harbor"), 2, "Add to queue");
        menuItem(openSearch("Neon Harbor"), 1, "Play next");
        assertEquals(first + "|" + second + "|" + third, queue());

        // menuItem does not wait for a mix, so the end of the blocking dialog marks it as done.
        menuItem(openSearch("Neon Harbor"), 2, "Get mix");
        await("mix", () -> fragment(host, BlockingDialog.class) == null);
        assertTrue(queue().split("\\|").length > 3);
        // The related videos replace the queue, without the seed, and the first one plays.
        assertFalse(queue().contains(third));
        assertEquals(queue().split("\\|")[0], host.currentVideo.getName());
    }

    @Test
    public void failedMixEndsTheBlockingDialogAndKeepsTheQueue() throws Exception {
        RecyclerView list = openSearch("Neon Harbor");
        row(list, 0).findViewById(R.id.content).performClick();
        await("play now", () -> !queue().isEmpty());
        String before = queue();

        list = openSearch("Neon Harbor");
        // With the server stopped, the mix request fails, and the queue must stay as it was.
        WebApiServer.stop();
        menuItem(list, 1, "Get mix");
        await("mix error", () -> fragment(host, BlockingDialog.class) == null);
        assertEquals(before, queue());
    }

    @Test
    public void savedQueueIsListedAndImportedWithItsVideos() throws Exception {
        RecyclerView list = openSearch("Neon Harbor");
        // Each of the three results shows once: the answer names no further page to load.
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        // The results are queued as third, first, second, so the stored order differs from the
        // result order; titles holds that queued order.
        int[] order = {2, 0, 1};
        for (int i : order) {
            titles.add(title(list, i));
        }
        for (int i : order) {
            menuItem(openSearch("Neon Harbor"), i, "Add to queue");
        }
        assertEquals(TextUtils.join("|", titles), queue());

        menu(1);
        AlertDialog save = (AlertDialog) fragment(host, YoutubePlaylistSaveDialog.class).getDialog();
        ((android.support.design.widget.TextInputLayout) save.findViewById(R.id.title)).getEditText()
                .setText("Party Videos");
        ((AppCompatCheckBox) save.findViewById(R.id.removeDuplicateCheckbox)).setChecked(true);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is detected only by the text of the latest toast.
        await("saved", () -> "Playlist is saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        menu(2);
        // menu(2) clears the queue, so the import below starts from empty.
        assertEquals("", queue());
        menu(0);
        await("picker", () -> fragment(host, YouTubePlaylistPickerDialog.class) != null);
        AlertDialog picker = (AlertDialog) fragment(host, YouTubePlaylistPickerDialog.class).getDialog();
        ListView playlists = (ListView) picker.findViewById(R.id.list);
        await("playlists", () -> playlists.getAdapter() != null && playlists.getAdapter().getCount() > 0);
        int position = 0;
        // The playlist list is searched for the title saved above.
        while (!"Party Videos".equals(playlists.getAdapter().getItem(position))) {
            position++;
        }
        playlists.performItemClick(null, position, position);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("import", () -> !queue().isEmpty());
        // The imported videos must come back in the order they were saved.
        assertEquals(TextUtils.join("|", titles), queue());
    }

    private void menu(int position) {
        Spinner spinner = (Spinner) host.findViewById(R.id.settingMenu);
        // The listener is called directly because Spinner does not report choosing the item that
        // is already selected, and this helper picks menu positions again.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private RecyclerView openSearch(String query) {
        host.searchClick(null);
        // The search helper types the query into the dialog's view tree and returns the result
        // list.
        return search(fragment(host, YoutubeSearchDialog.class).getDialog().getWindow().getDecorView(), query);
    }

    private void menuItem(RecyclerView list, int position, String item) throws Exception {
        String before = queue();
        row(list, position).findViewById(R.id.videoMenu).performClick();
        clickPopupItem(item);
        // A failed mix leaves the queue unchanged, so waiting for a change would never end; mix
        // callers wait for the dialog instead.
        if (!item.equals("Get mix")) {
            await(item, () -> !before.equals(queue()));
        }
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Gives null for a row that is not bound, which here would end in a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.videoTitle)).getText().toString();
    }

    private String queue() {
        List<String> names = new ArrayList<>();
        for (RealmableVideo video : RealmUtils.getRealmInstance(app).where(RealmableVideo.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            names.add(video.getName());
        }
        // An empty queue gives "".
        return TextUtils.join("|", names);
    }
}
