/*
 * Exercises MusicPlaylistActivity's Spotify features against WebApiServer, which is started before
 * each test and stopped after it, with a SpotifyService handed to Robolectric for binding. Helpers
 * play user actions: menu clicks a settings row by position, signIn answers the login request with
 * the result of the SDK's LoginActivity, openSearch and menuItem drive the search dialog and a
 * track's popup, and pickPlaylist chooses an import by name. Results are read from stored tokens,
 * toasts and the Realm music queue in index order, with await waiting on each condition.
 */
package com.pridelio.maddj.ui.music;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.helper.MediaQueueHelper;
import com.pridelio.maddj.models.db.RealmableMusic;
import com.pridelio.maddj.service.SpotifyService;
import com.pridelio.maddj.ui.BlockingDialog;
import com.pridelio.maddj.util.AccountUtils;
import com.pridelio.maddj.util.RealmUtils;
import com.pridelio.maddj.webapi.WebApiServer;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J10, J12, J13 from MusicPlaylistActivity against the web API replacement. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlaylistActivity host;

    @Before
    public void setUp() throws Exception {
        WebApiServer.start();
        // The music queue lives in the Realm, which keeps data between tests, so it is emptied
        // first.
        MediaQueueHelper.removeAll(app, RealmableMusic.class);
        // Robolectric binds only services it is given: hand it the app's service, as Android would.
        SpotifyService service = Robolectric.buildService(SpotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SpotifyService.class), service.onBind(new Intent()));
        host = Robolectric.buildActivity(MusicPlaylistActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WebApiServer.stop();
    }

    @Test
    public void loginExchangesTheCodeStoresTokensRefreshesWhenExpiredAndLogsOut() {
        signIn();
        // The first access and refresh tokens are kept so they can be compared with what the
        // refresh produces.
        String token = AccountUtils.getUserSpotifyAuthToken(host);
        String refresh = AccountUtils.getUserSpotifyRefreshToken(host);
        assertFalse(TextUtils.isEmpty(refresh));
        // The stored expiry must lie more than 3,000,000 ms, that is 50 minutes, ahead of now.
        assertTrue(AccountUtils.getUserSpotifyExpireTime(host) > System.currentTimeMillis() + 3000_000L);

        // An expiry one millisecond in the past makes the next import from menu row 0 refresh the
        // token first.
        AccountUtils.setUserSpotifyExpireTime(host, System.currentTimeMillis() - 1);
        menu(0);
        await("refreshed token", () -> !TextUtils.isEmpty(AccountUtils.getUserSpotifyAuthToken(host))
                && !token.equals(AccountUtils.getUserSpotifyAuthToken(host)));
        // The refresh keeps the same refresh token and moves the expiry into the future.
        assertEquals(refresh, AccountUtils.getUserSpotifyRefreshToken(host));
        assertTrue(AccountUtils.getUserSpotifyExpireTime(host) > System.currentTimeMillis());

        // A refresh token the accounts service refuses is told as a failed login.
        AccountUtils.setUserSpotifyRefreshToken(host, "revoked");
        AccountUtils.setUserSpotifyExpireTime(host, System.currentTimeMillis() - 1);
        menu(0);
        await("refusal", () -> "Cannot authenticate user".equals(ShadowToast.getTextOfLatestToast()));

        // Menu row 3 logs out, and both tokens are then stored as empty strings.
        menu(3);
        assertEquals("", AccountUtils.getUserSpotifyAuthToken(host));
        assertEquals("", AccountUtils.getUserSpotifyRefreshToken(host));

        // A login answer given twice: its code is taken already, and the second is told as a
        // failed login.
        ShadowToast.reset();
        menu(0);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        // The same result code and intent are delivered twice; the first use takes the code, and
        // the second gives the refusal toast, which only counts because toasts were reset.
        for (int i = 0; i < 2; i++) {
            shadowOf(host).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        await("refusal", () -> "Cannot authenticate user".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchResultPlaysNowPlaysNextQueuesAndMixes() throws Exception {
        signIn();
        // signIn leaves the playlist picker open, so it is dismissed before search is used.
        fragment(host, SpotifyPlaylistPickerDialog.class).dismiss();
        RecyclerView list = openSearch("Neon Harbor");
        String first = title(list, 0), second = title(list, 1), third = title(list, 2);
        // Tapping a row's content plays that track now and closes the search dialog.
        row(list, 0).findViewById(R.id.content).performClick();
        await("play now", () -> host.getCurrentTrack() != null);
        assertEquals(first, host.getCurrentTrack().getName());
        assertNull(fragment(host, SpotifySearchDialog.class));

        // Search is opened again for each action. Adding the third result at the end and then
        // putting the second right after the playing first gives first|second|third.
        menuItem(openSearch("Neon Harbor"), 2, "Add to queue");
        menuItem(openSearch("Neon Harbor"), 1, "Play next");
        assertEquals(first + "|" + second + "|" + third, queue());

        // menuItem does not wait for a queue change on Get mix; the BlockingDialog going away
        // marks the end of it.
        menuItem(openSearch("Neon Harbor"), 2, "Get mix");
        await("mix", () -> fragment(host, BlockingDialog.class) == null);
        assertTrue(queue().startsWith(third + "|"));
        // More than five names shows that the mix brought tracks beyond the three.
        assertTrue(queue().split("\\|").length > 5);
        assertEquals(third, host.getCurrentTrack().getName());
    }

    @Test
    public void scrollingOnWhileTheNextPageComesAsksForItOnce() throws Exception {
        RecyclerView list = openSearch("e");   // 28 tracks: a page of 25, then 3
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolling to the last of the first 25 rows brings the list to where the next page is
        // asked for.
        list.scrollToPosition(24);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list's first scroll listener is fetched by reflection and called twice in a row, as
        // if scrolling went on while the first page request was still open.
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        listeners.get(0).onScrolled(list, 0, 10);
        listeners.get(0).onScrolled(list, 0, 10);
        await("next page", () -> list.getAdapter().getItemCount() > 25);
        settle();
        // Exactly 28, that is 25 plus 3, shows the next page was loaded once, not twice.
        assertEquals(28, list.getAdapter().getItemCount());
    }

    @Test
    public void failedMixEndsTheBlockingDialogAndKeepsTheQueue() throws Exception {
        RecyclerView list = openSearch("Glass Tides");
        // Playing a Glass Tides result gives a non-empty queue to compare with after the mix
        // fails.
        row(list, 0).findViewById(R.id.content).performClick();
        await("play now", () -> !queue().isEmpty());
        String before = queue();

        list = openSearch("Neon Harbor");
        // With the server stopped, the mix request cannot succeed.
        WebApiServer.stop();
        menuItem(list, 1, "Get mix");
        await("mix error", () -> fragment(host, BlockingDialog.class) == null);
        assertEquals(before, queue());
        assertEquals("Error creating mix from this track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importedPlaylistReplacesTheQueue() {
        signIn();
        // Importing Road Trip replaces the queue with its 12 tracks in order; only the first and
        // last IDs are checked.
        pickPlaylist("Road Trip");
        List<String> ids = trackIds();
        assertEquals(12, ids.size());
        assertEquals("y43m596CtRPv8tTrNwXslK", ids.get(0));
        assertEquals("CMr4mMcvaapPMZtYNlU2bR", ids.get(11));

        // A token the server refuses: the picker gets no playlists, and nothing crashes.
        AccountUtils.setUserSpotifyAuthToken(host, "revoked");
        menu(0);
        ListView list = (ListView) fragment(host, SpotifyPlaylistPickerDialog.class).getDialog().findViewById(R.id.list);
        settle();
        // When the playlist request is refused, the picker's list never gets an adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void savedQueueIsListedWithItsTracks() {
        List<RealmableMusic> tracks = new ArrayList<>();
        // Three tracks with only their track ID and derived _id set are queued before signing in.
        for (String id : new String[]{"P7ZirSSfJiU52CWzNZ6Qia", "y43m596CtRPv8tTrNwXslK", "OItrlFxWx9LfkD2HcFVBAR"}) {
            RealmableMusic track = new RealmableMusic();
            track.setTrackId(id);
            track.set_id(RealmableMusic.createId(id));
            tracks.add(track);
        }
        MediaQueueHelper.appendMultiples(app, tracks, RealmableMusic.class);
        signIn();
        fragment(host, SpotifyPlaylistPickerDialog.class).dismiss();

        // Menu row 1 opens the save dialog, which saves the current queue under the typed title.
        menu(1);
        AlertDialog save = (AlertDialog) fragment(host, SpotifyPlaylistSaveDialog.class).getDialog();
        ((android.support.design.widget.TextInputLayout) save.findViewById(R.id.title)).getEditText()
                .setText("Party Mix");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("saved", () -> "Playlist saved.".equals(ShadowToast.getTextOfLatestToast()));

        // The queue is emptied before Party Mix is imported back, so the IDs read afterwards come
        // only from the saved playlist, in saved order.
        MediaQueueHelper.removeAll(app, RealmableMusic.class);
        menu(0);
        pickPlaylist("Party Mix");
        assertEquals("[P7ZirSSfJiU52CWzNZ6Qia, y43m596CtRPv8tTrNwXslK, OItrlFxWx9LfkD2HcFVBAR]",
                trackIds().toString());
    }

    /** Import without a Spotify login: the app opens the login stand-in and gets its answer back. */
    private void signIn() {
        menu(0);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The SDK's LoginActivity is set up with the requested intent, and its result code and
        // intent are passed back to the host, as Android does when it finishes.
        Activity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        await("tokens", () -> !TextUtils.isEmpty(AccountUtils.getUserSpotifyAuthToken(host)));
        // The player's login reports logged-in, and the import that waited for it goes on.
        await("picker", () -> fragment(host, SpotifyPlaylistPickerDialog.class) != null);
    }

    private void menu(int position) {
        host.findViewById(R.id.settingMenu).performClick();
        ListView list = (ListView) fragment(host, SpotifyMenuDialog.class).getDialog().findViewById(R.id.list);
        // The position is also passed as the row id, and the main looper is drained so the click's
        // work runs.
        list.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void pickPlaylist(String name) {
        await("picker", () -> fragment(host, SpotifyPlaylistPickerDialog.class) != null);
        AlertDialog picker = (AlertDialog) fragment(host, SpotifyPlaylistPickerDialog.class).getDialog();
        ListView list = (ListView) picker.findViewById(R.id.list);
        await("playlists", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int position = 0;
        // Finds the first adapter position whose item equals the name.
        while (!name.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, position);
        // With the row selected, OK starts the import, and the picker closing marks it done.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("import", () -> fragment(host, SpotifyPlaylistPickerDialog.class) == null);
    }

    private RecyclerView openSearch(String query) {
        host.searchClick(null);
        // The query is typed into the dialog's decor view, and the results list is returned.
        return search(fragment(host, SpotifySearchDialog.class).getDialog().getWindow().getDecorView(), query);
    }

    private void menuItem(RecyclerView list, int position, String item) throws Exception {
        String before = queue();
        row(list, position).findViewById(R.id.trackMenu).performClick();
        clickPopupItem(item);
        // Every other item waits until the queue differs from before; callers of Get mix wait for
        // the BlockingDialog to close instead.
        if (!item.equals("Get mix")) {
            await(item, () -> !before.equals(queue()));
        }
    }

    private static android.view.View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.trackTitle)).getText().toString();
    }

    private String queue() {
        List<String> names = new ArrayList<>();
        // Sorting by index gives queue order, and names are joined with "|", so a queue of A then
        // B reads A|B and an empty queue reads as an empty string.
        for (RealmableMusic track : RealmUtils.getRealmInstance(app).where(RealmableMusic.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            names.add(track.getName());
        }
        return TextUtils.join("|", names);
    }

    private List<String> trackIds() {
        List<String> ids = new ArrayList<>();
        for (RealmableMusic track : RealmUtils.getRealmInstance(app).where(RealmableMusic.class)
                .findAllSorted("index", Sort.ASCENDING)) {
            ids.add(track.getTrackId());
        }
        return ids;
    }
}
