/*
 * Edits the jukebox title in an alert dialog. The field is prefilled from the jukebox that
 * UserJukeboxUtils returns. OK saves the title into that jukebox, or into a new one, once it
 * passes two checks: at most 30 characters and not empty. The button listeners are attached when
 * the dialog is shown, so a rejected title never closes it.
 */
package com.pridelio.maddj.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;

public class JukeboxTitleEditDialog extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(JukeboxTitleEditDialog.class);

    @Bind(R.id.title)
    TextInputLayout titleContainer;

    public static JukeboxTitleEditDialog getInstance() {
        return new JukeboxTitleEditDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogCustomView = View.inflate(getContext(), R.layout.dialog_jukebox_title_edit, null);
        // titleContainer is only assigned by this bind call, so setUpView must follow it.
        ButterKnife.bind(this, dialogCustomView);
        setUpView();

        final AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setTitle("Title")
                .setView(dialogCustomView)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // getButton returns null before show, so the click handlers are installed from the show
        // callback.
        mDialog.setOnShowListener(dialog -> {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dismiss());
        });

        return mDialog;
    }

    private void setUpView() {
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());
        if (userJukebox != null) {
            titleContainer.getEditText().setText(userJukebox.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        String title = titleContainer.getEditText().getText().toString();

        // Length is checked first: 30 characters pass, 31 refocus the field and keep the dialog
        // open.
        if (title.length() > 30) {
            titleContainer.getEditText().requestFocus();

        } else if (TextUtils.isEmpty(title)) {
            Toast.makeText(getContext(), "Title cannot be empty.", Toast.LENGTH_SHORT).show();

        } else {
            // The jukebox is read again at save time so that only the title is replaced and the
            // other fields stay as they are.
            Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());

            if (userJukebox == null) {
                userJukebox = new Jukebox();
            }

            userJukebox.setTitle(title);

            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());

            dismiss();
        }
    }
}
