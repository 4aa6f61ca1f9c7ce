/*
 * Helpers for Robolectric tests that wait for asynchronous answers on the paused main looper and
 * then find and click views in the app's windows. await and settle both alternate real sleeps with
 * idling the main looper, so results posted from background threads get delivered; search builds
 * on await. fragment and clickPopupItem drain the looper first, so pending fragment transactions
 * and newly opened popup windows exist before they look.
 */
package com.pridelio.maddj;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the web API replacement's answers and working the dialogs' views, for the job tests. */
public final class ApiTestSupport {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private ApiTestSupport() {
    }

    /** Runs the main looper (where Retrofit and rx deliver) until the condition holds, for up to 5 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because the awaited answers come from
        // background threads that need real time to run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor also moves the looper clock ahead by 50 ms, so delayed messages run too; the
            // short sleep then lets background threads post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again rather than lost, and polling goes on until the
                // condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle delivers anything posted as the loop ended, and the condition is checked
        // once more, so an answer arriving at the deadline still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for half a second, for answers that should change nothing. */
    public static void settle() {
        // Ten rounds of a 50 ms sleep and 50 ms of looper time give about half a second of each;
        // unlike await there is no condition, so it never fails.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Returns the first fragment of the given type that is added to the activity's support
     * fragment manager, or null if there is none; isInstance makes the unchecked cast hold.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    /** Submits the query in a search dialog and returns its result list once it has rows. */
    public static RecyclerView search(View dialogView, String query) {
        ((SearchView) dialogView.findViewById(R.id.searchView)).setQuery(query, true);
        // The list is read after the query is submitted, and the wait needs at least one laid-out
        // row, so a search with no results fails the test by timing out.
        RecyclerView list = (RecyclerView) dialogView.findViewById(R.id.list);
        await("search results", () -> list.getChildCount() > 0);
        return list;
    }

    /** Clicks the item of the open popup menu that shows the title. */
    public static void clickPopupItem(String title) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal's mViews holds the root view of every window, popup windows
        // included, which the activity's own view tree does not reach; it is read by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        for (View root : roots) {
            // The first root that holds a shown text equal to the title is used.
            View row = findText(root, title);
            if (row != null) {
                // Climbs to the ancestor that is a direct child of the AdapterView, since
                // getPositionForView and performItemClick expect the row itself and not a view
                // inside it.
                while (!(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                // performItemClick calls the list's item click listener as a tap would, passing
                // the row's adapter position and id.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no popup item " + title);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; contentEquals
     * compares with any CharSequence, spanned text included, and isShown requires the view and all
     * its ancestors to be visible.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
