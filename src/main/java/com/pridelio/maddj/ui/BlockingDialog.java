/*
 * Shows a modal dialog whose message comes from a fragment argument and can be changed while it is
 * open. getInstance stores the message, and onCreateDialog inflates the layout, binds status and
 * fills it in. updateBlockingText only works after onCreateDialog has bound status.
 */
package com.pridelio.maddj.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.R;
import com.pridelio.maddj.util.LogUtils;

public class BlockingDialog extends
        android.support.v4.app.DialogFragment
{
    public final static String BLOCKING_TEXT_ARG = "BLOCKING_TEXT_ARG";
    public final static String FRAGMENT_TAG =
            LogUtils.makeLogTag(BlockingDialog.class);

    @Bind(R.id.text)
    TextView status;

    /**
     * Putting the message in the arguments bundle lets it survive the fragment being recreated.
     */
    public static BlockingDialog getInstance(String blockingMsg)
    {
        Bundle bundle = new Bundle();
        bundle.putString(BLOCKING_TEXT_ARG, blockingMsg);

        BlockingDialog frag = new BlockingDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        @SuppressLint("InflateParams")
        View dialogCustomView = View.inflate(getContext(),
                R.layout.dialog_loading, null);
        ButterKnife.bind(this, dialogCustomView);
        setUpView();

        AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setView(dialogCustomView)
                .create();
        // With both outside touches and the back key disabled, the dialog stays until code
        // dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    private void setUpView()
    {
        // Falls back to "Loading ... " when no message was stored under the key.
        String msg = getArguments().getString(BLOCKING_TEXT_ARG, "Loading ... ");
        status.setText(msg);
    }

    public void updateBlockingText(String msg)
    {
        status.setText(msg);
    }
}
