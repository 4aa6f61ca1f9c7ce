/*
 * Asks for the app-wide PIN in a dialog whose custom view shows an animated backdrop and a field
 * prefilled with the stored PIN. The confirm button saves the entry through AppConfigUtils and
 * closes the dialog only when the entry is non-empty and at most five characters long. Otherwise
 * focus returns to the field and the dialog stays up.
 */
package com.pridelio.maddj.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.R;
import com.pridelio.maddj.util.AppConfigUtils;

public class PinCodeDialog extends DialogFragment implements View.OnClickListener{

    public static final String FRAGMENT_TAG = "PinCodeDialog";
    @Bind(R.id.pin) TextInputEditText pinEditText;
    @Bind(R.id.backdrop) ImageView backdrop;

    public static PinCodeDialog getInstance(){
        return new PinCodeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogCustomView = View.inflate(getContext(), R.layout.dialog_pin_code, null);
        // Binding must come before setUpView, which writes to backdrop and pinEditText.
        ButterKnife.bind(this, dialogCustomView);
        setUpView();
        AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setView(dialogCustomView)
                .setPositiveButton("Confirm", null)
                .setNegativeButton("Cancel", null)
                .create();

        // Buttons are rewired after showing so an invalid pin keeps the dialog open
        mDialog.setOnShowListener(dialog -> {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                PinCodeDialog.this.dismiss();
            });
        });

        return mDialog;
    }

    private void setUpView(){
        // Plays the security drawable as a GIF into the backdrop and falls back to the launcher
        // icon if loading fails.
        Glide.with(this)
                .load(R.drawable.security)
                .asGif()
                .centerCrop()
                .error(R.drawable.ic_launcher)
                .crossFade()
                .into(backdrop);

        pinEditText.setText(AppConfigUtils.getAppGlobalPin(getContext()));
    }

    @Override
    public void onClick(View v) {
        String pin = pinEditText.getText().toString();
        // For example, "1234" or "12345" is saved and closes the dialog, while "" or "123456"
        // keeps it open; only the length is checked, not which characters were typed.
        if (!TextUtils.isEmpty(pin) && pin.length() <= 5){
            AppConfigUtils.setAppGlobalPin(getContext(), pin);
            dismiss();
        }else{
            pinEditText.requestFocus();
        }
    }
}
