/*
 * Lets the user edit the jukebox description in an alert dialog. The field is prefilled from the
 * jukebox that UserJukeboxUtils returns. OK writes the new text into that jukebox, or into a new
 * one, and saves it back. The button listeners are attached only once the dialog is shown, so a
 * rejected entry leaves the dialog open.
 */
package com.pridelio.maddj.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.util.LogUtils;
import com.pridelio.maddj.util.UserJukeboxUtils;

public class JukeboxDescriptionEditDialog extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(JukeboxDescriptionEditDialog.class);

    @Bind(R.id.description)
    TextInputLayout descriptionContainer;

    public static JukeboxDescriptionEditDialog getInstance() {
        return new JukeboxDescriptionEditDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogCustomView = View.inflate(getContext(), R.layout.dialog_jukebox_description_edit, null);
        // This binding must come before setUpView, because descriptionContainer is only assigned
        // by ButterKnife.bind on this inflated view.
        ButterKnife.bind(this, dialogCustomView);
        setUpView();

        final AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setTitle("Description")
                .setView(dialogCustomView)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // getButton returns null until the dialog is shown, so the listeners are set here.
        mDialog.setOnShowListener(dialog -> {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dismiss());
        });

        return mDialog;
    }

    private void setUpView() {
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());
        if (userJukebox != null) {
            descriptionContainer.getEditText().setText(userJukebox.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        String description = descriptionContainer.getEditText().getText().toString();

        // Up to 100 characters are saved; 101 characters only refocus the field and keep the
        // dialog open.
        if (description.length() > 100) {
            descriptionContainer.getEditText().requestFocus();

        } else {
            // The jukebox is fetched again rather than reused from setUpView, so only the
            // description changes and the other fields are written back as they are now.
            Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());

            if (userJukebox == null) {
                userJukebox = new Jukebox();
            }

            userJukebox.setDescription(description);

            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());

            dismiss();
        }
    }
}
