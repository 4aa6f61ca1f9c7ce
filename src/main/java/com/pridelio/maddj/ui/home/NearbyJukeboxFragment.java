/*
 * Shows the locally stored jukeboxes in a list and keeps their count beside the toolbar title.
 * onCreateView inflates and binds the view, then onViewCreated builds the list, opens a Realm and
 * registers the fragment as its change listener; every later database change, and every resume,
 * goes through refresh, which reloads all rows and the count. onStart hooks the bottom sheet of a
 * parent DJFragment so that expanding or collapsing it swaps elevations and the menu icon. The
 * clear button collapses the sheet and deletes every stored jukebox half a second later, and
 * onDestroy unregisters and closes the Realm.
 */
package com.pridelio.maddj.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.LoggingSupportFragment;
import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.JukeboxAdapter;
import com.pridelio.maddj.models.db.RealmableJukebox;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class NearbyJukeboxFragment extends LoggingSupportFragment implements RealmChangeListener {
    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(NearbyJukeboxFragment.class);
    private static final String TAG = LogUtils.makeLogTag(NearbyJukeboxFragment.class);

    @Bind(R.id.toolbarTitle) TextView toolbarTitle;
    @Bind(R.id.toolbarCount) TextView toolbarCount;
    @Bind(R.id.nearbyMenuIcon) ImageButton menuBtn;
    @Bind(R.id.clearBtn) FloatingActionButton clearBtn;

    private Realm realm;
    private JukeboxAdapter adapter;
    /**
     * Stays null unless the parent is a DJFragment, so both click handlers check it before
     * collapsing the sheet.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    public NearbyJukeboxFragment(){
        setSubClassName(NearbyJukeboxFragment.class);
    }

    public static NearbyJukeboxFragment getInstance(){
        return new NearbyJukeboxFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_nearby_jukebox, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(false);
        adapter = new JukeboxAdapter();
        rv.setAdapter(adapter);

        // The Realm opened here lives until onDestroy; onViewCreated must run before refresh,
        // clearJukeboxes or onDestroy, all of which use it.
        realm = RealmUtils.getRealmInstance(getContext());
        realm.addChangeListener(this);
        RealmResults<RealmableJukebox> results = realm.allObjects(RealmableJukebox.class);
        // copyFromRealm hands the adapter detached copies of the rows rather than the live
        // results.
        adapter.updateData(realm.copyFromRealm(results));

        clearBtn.setOnClickListener(v -> {
            if (bottomSheetBehavior != null)bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The deletion waits 500 ms, so the list empties only after the sheet has begun
            // collapsing.
            new Handler().postDelayed(this::clearJukeboxes, 500);
        });

        menuBtn.setOnClickListener(v -> {
            if (bottomSheetBehavior != null)bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a DJFragment parent no bottom sheet is hooked, and the icon and elevations never
        // change.
        if (getParentFragment() instanceof DJFragment){
            DJFragment parentFragment = (DJFragment) getParentFragment();
            bottomSheetBehavior = BottomSheetBehavior.from(parentFragment.bottomSheet);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                            parentFragment.appBar.setCardElevation(0);
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            // On Lollipop and later the app bar inside the sheet animates its
                            // translationZ; older versions get a direct elevation through
                            // ViewCompat.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bottomSheet.findViewById(R.id.appBar).animate().translationZ(10);
                            }else{
                                ViewCompat.setElevation(bottomSheet.findViewById(R.id.appBar), 10);
                            }
                            parentFragment.appBar.setCardElevation(0);
                            // Expanded shows a back arrow and drops the parent card's elevation to
                            // 0, while collapsed restores the tower icon and elevation 10, so only
                            // one of the two bars is raised at a time.
                            menuBtn.setImageResource(R.drawable.ic_arrow_back_24dp);
                            adapter.notifyDataSetChanged();
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bottomSheet.findViewById(R.id.appBar).animate().translationZ(0);
                            }else{
                                ViewCompat.setElevation(bottomSheet.findViewById(R.id.appBar), 0);
                            }
                            parentFragment.appBar.setCardElevation(10);
                            menuBtn.setImageResource(R.drawable.radio_tower);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_frag_nearby_jukebox, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed first, while the Realm is still open.
        realm.removeChangeListener(this);
        realm.close();
    }

    /**
     * Deletes every RealmableJukebox row in one transaction; the commit notifies the listener
     * added in onViewCreated, whose onChange refreshes the list and count.
     */
    final void clearJukeboxes(){
        realm.beginTransaction();
        realm.delete(RealmableJukebox.class);
        realm.commitTransaction();
    }

    @Override
    public void onChange() {
        refresh();
    }

    /**
     * Reloads all rows each time rather than applying only the change, so the adapter always holds
     * the whole table. With 3 stored jukeboxes the count reads "3" formatted in the device locale;
     * with none it is blanked instead of showing 0.
     */
    public void refresh(){
        LogUtils.LOGI("YO", "Refreshing!");
        RealmResults<RealmableJukebox> results = realm.allObjects(RealmableJukebox.class);
        adapter.updateData(realm.copyFromRealm(results));
        if (results.size() == 0){
            toolbarCount.setText("");
        }else if (results.size() > 0 ) {
            toolbarCount.setText(String.format(getContext().getResources().getConfiguration().locale, "%d", results.size()));
        }
    }
}
