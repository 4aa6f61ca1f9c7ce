/*
 * Shows the pending Spotify requests in a swipeable list, with an empty placeholder and a count
 * label. onCreateDialog inflates the view and prepares the RecyclerView. Each onStart builds a
 * fresh adapter and touch helper and hooks an observer that toggles the placeholder. onResume and
 * the public notifyDataChange reload the adapter and recount the requests in Realm.
 * notifyDataChange needs onCreateDialog to have run; before onStart it only updates the count.
 */
package com.pridelio.maddj.ui.music;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.adapter.PendingRequestAdapter;
import com.pridelio.maddj.adapter.helper.ItemTouchHelperCallback;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmablePendingRequest;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.RealmUtils;

public class MusicPendingRequestDialog extends DialogFragment {
  private static final String TAG               = LogUtils.makeLogTag(MusicPendingRequestDialog.class);
  public static final  String FRAGMENT_TAG      = LogUtils.makeLogTag(MusicPendingRequestDialog.class);

  private              View     dialogCustomView;
  /**
   * Holds the count last written to the label, so an unchanged count does not rewrite the text.
   */
  private              long  currentCount          = 0;
  private PendingRequestAdapter adapter;
  private ItemTouchHelper mItemTouchHelper;
  private RecyclerView rv;

  public static MusicPendingRequestDialog getInstance() {
    return new MusicPendingRequestDialog();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    dialogCustomView = View.inflate(getContext(), R.layout.dialog_pending_request, null);
    setupView(dialogCustomView);

    Dialog mDialog = new Dialog(getContext(), R.style.SearchDialog);
    mDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
    mDialog.setContentView(dialogCustomView);

    return mDialog;
  }

  private void setupView(View view) {
    View backBtn = view.findViewById(R.id.backBtn);
    backBtn.setOnClickListener(v -> {
      dismiss();
    });

    rv = (RecyclerView) view.findViewById(R.id.list);
    rv.setLayoutManager(new LinearLayoutManager(getContext()));
    // Declares that the list's size does not change with its content, so adapter changes do not
    // trigger a relayout of the RecyclerView.
    rv.setHasFixedSize(true);
  }

  @Override public void onStart() {
    super.onStart();

    adapter = new PendingRequestAdapter(getContext());
    // Only whole-list changes reach onChanged; item-range notifications such as a single removal
    // leave the placeholder as it was.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        showEmptyView(dialogCustomView, adapter.getItemCount());
      }
    });
    rv.setAdapter(adapter);
    ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
    // The helper of an earlier start lets go of the list before a new one takes it.
    if (mItemTouchHelper != null) {
      mItemTouchHelper.attachToRecyclerView(null);
    }
    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(rv);

    showEmptyView(dialogCustomView, adapter.getItemCount());
  }

  @Override
  public void onResume() {
    super.onResume();
    notifyDataChange();
  }

  private void showEmptyView(View container, int dataSize) {
    int visibility = dataSize == 0 ? View.VISIBLE : View.GONE;
    container.findViewById(R.id.empty).setVisibility(visibility);
  }

  private void updatePendingNumber() {
    TextView requestCount = (TextView) dialogCustomView.findViewById(R.id.requestCount);

    // Provider PROVIDER_SPOTIFY: Spotify requests
    long newCount = RealmUtils.getRealmInstance(getContext())
        .where(RealmablePendingRequest.class)
        .equalTo("provider", Jukebox.PROVIDER_SPOTIFY)
        .count();

    // Resetting to zero means the label text is rewritten when requests return: with counts 3,
    // then 0, then 3, the last 3 differs from 0 and is written again.
    if (newCount == 0) {
      requestCount.setVisibility(View.GONE);
      currentCount = newCount;
    } else {
      requestCount.setVisibility(View.VISIBLE);
      // When the count is unchanged, the existing text is kept.
      if (currentCount != newCount) {
        if (newCount == 1) {
          requestCount.setText("1 Request");
        } else if (newCount > 1) {
          requestCount.setText(newCount + " Requests");
        }
      }
      currentCount = newCount;
    }
  }

  public void notifyDataChange() {
    // The list is reloaded before the count is taken; the adapter is still null before the first
    // onStart.
    if (adapter != null) adapter.updateData(getContext());
    updatePendingNumber();
  }
}
