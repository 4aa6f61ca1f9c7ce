/*
 * Shows a dialog listing the entries of the musicPlayerMenu string array and reports the tapped
 * position to the host activity. onCreateDialog inflates a custom view, fills its ListView through
 * setupView and wraps the view in an AlertDialog.
 */
package com.pridelio.maddj.ui.music;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.util.LogUtils;

public class SpotifyMenuDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(SpotifySearchDialog.class);

    public static SpotifyMenuDialog getInstance() {
        return new SpotifyMenuDialog();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogCustomView = View.inflate(getContext(), R.layout.dialog_spotify_menu, null);

        setupView(dialogCustomView);

        return new AlertDialog.Builder(getContext())
                .setView(dialogCustomView)
                .create();
    }

    private void setupView(View customView) {
        ListView rv = (ListView) customView.findViewById(R.id.list);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.musicPlayerMenu, android.R.layout.simple_list_item_1);
        rv.setAdapter(adapter);
        // The dialog closes before the callback runs. The position is the index into the string
        // array, and it is delivered only if the host activity implements SpotifyMenuHandler;
        // otherwise a tap just closes the dialog.
        rv.setOnItemClickListener((adapterView, view, position, id) -> {
            getDialog().dismiss();
            if (getActivity() instanceof SpotifyMenuHandler) {
                ((SpotifyMenuHandler) getActivity()).onSpotifyMenuItemClick(position);
            }
        });
    }

    /**
     * Implemented by the host activity to receive the tapped menu position. The interface is
     * package-private, so implementers must sit in this package.
     */
    interface SpotifyMenuHandler {
        void onSpotifyMenuItemClick(int position);
    }
}
