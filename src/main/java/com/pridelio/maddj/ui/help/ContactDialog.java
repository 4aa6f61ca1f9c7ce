/*
 * Shows a cancelable "Developer Contact" dialog built around the dialog_developer_contact layout,
 * with an OK button. getInstance takes no arguments, so nothing is stored in a bundle.
 */
package com.pridelio.maddj.ui.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pridelio.maddj.R;
import com.pridelio.maddj.util.LogUtils;

public class ContactDialog extends
        android.support.v4.app.DialogFragment
{
    public final static String FRAGMENT_TAG =
            LogUtils.makeLogTag(ContactDialog.class);


    public static ContactDialog getInstance()
    {
        return new ContactDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The root is null because the view is handed to the dialog builder instead of being
        // attached to a parent here.
        @SuppressLint("InflateParams")
        View dialogCustomView = View.inflate(getContext(),
                R.layout.dialog_developer_contact, null);

        AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setTitle("Developer Contact")
                .setView(dialogCustomView)
                .setPositiveButton("OK", null)
                .create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        return mDialog;
    }
}
