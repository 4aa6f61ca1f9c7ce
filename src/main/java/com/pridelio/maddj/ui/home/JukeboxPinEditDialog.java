/*
 * Edits the jukebox PIN in an alert dialog. The field is prefilled from the jukebox that
 * UserJukeboxUtils returns. OK stores the typed PIN in that jukebox, or in a new one, and saves it
 * back. The buttons get their listeners on show, so a PIN that is too long keeps the dialog open
 * instead of closing it.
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

public class JukeboxPinEditDialog extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = LogUtils.makeLogTag(JukeboxPinEditDialog.class);

    @Bind(R.id.pin)
    TextInputLayout pinContainer;

    public static JukeboxPinEditDialog getInstance() {
        return new JukeboxPinEditDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogCustomView = View.inflate(getContext(), R.layout.dialog_jukebox_pin_edit, null);
        // ButterKnife.bind assigns pinContainer, so it has to run before setUpView reads it.
        ButterKnife.bind(this, dialogCustomView);
        setUpView();

        final AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setTitle("PIN Access")
                .setView(dialogCustomView)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // The buttons exist only after the dialog is shown, which is why getButton is called
        // inside this listener.
        mDialog.setOnShowListener(dialog -> {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dismiss());
        });

        return mDialog;
    }

    private void setUpView() {
        Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());
        if (userJukebox != null) {
            pinContainer.getEditText().setText(userJukebox.getPin());
        }
    }

    @Override
    public void onClick(View v) {
        String pin = pinContainer.getEditText().getText().toString();

        // Only the length is checked: "12345" is saved, "123456" refocuses the field, and an empty
        // PIN is accepted and saved.
        if (pin.length() > 5) {
            pinContainer.getEditText().requestFocus();

        } else {
            // The jukebox is fetched fresh so that only the PIN is replaced, and the other fields
            // are saved back unchanged.
            Jukebox userJukebox = UserJukeboxUtils.getUserJukeboxInfo(getContext());

            if (userJukebox == null) {
                userJukebox = new Jukebox();
            }

            userJukebox.setPin(pin);

            UserJukeboxUtils.setUserJukeboxInfo(userJukebox, getContext());

            dismiss();
        }
    }
}
