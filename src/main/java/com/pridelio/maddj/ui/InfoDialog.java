/*
 * Shows a dialog that can be dismissed, with a title, a message and an OK button, all read from
 * fragment arguments that getInstance sets.
 */
package com.pridelio.maddj.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.pridelio.maddj.util.LogUtils;

public class InfoDialog extends
        android.support.v4.app.DialogFragment
{
    private final static String INFO_DIALOG_TITLE_ARG =
            "INFO_DIALOG_TITLE_ARG";
    private final static String INFO_DIALOG_DESCRIPTION_ARG =
            "INFO_DIALOG_DESCRIPTION_ARG";
    public final static String FRAGMENT_TAG =
            LogUtils.makeLogTag(InfoDialog.class);

    /**
     * The argument keys are private, so this factory is the only place that fills them.
     */
    public static InfoDialog getInstance(String title, String description)
    {
        Bundle bundle = new Bundle();
        bundle.putString(INFO_DIALOG_TITLE_ARG, title);
        bundle.putString(INFO_DIALOG_DESCRIPTION_ARG, description);

        InfoDialog frag = new InfoDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Bundle.getString returns the default when the key is missing or holds null, so
        // getInstance(null, null) shows the title "Info" and an empty message.
        AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getArguments().getString(INFO_DIALOG_TITLE_ARG,
                        "Info"))
                .setMessage(getArguments().getString(INFO_DIALOG_DESCRIPTION_ARG,
                        ""))
                .setPositiveButton("OK", null)
                .create();
        // Unlike BlockingDialog, this one closes on an outside touch or the back key.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        return mDialog;
    }

}
