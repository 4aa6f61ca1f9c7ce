/*
 * Takes the dialog's text view from the inflated layout and stores it in the target's status field
 * on bind, then clears that field again on unbind.
 */
package com.pridelio.maddj.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class BlockingDialog$$ViewBinder<T extends com.pridelio.maddj.ui.BlockingDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout without R.id.text makes this lookup fail, and the quoted field name appears in that
    // error.
    view = finder.findRequiredView(source, R.id.text, "field 'status'");
    target.status = finder.castView(view, R.id.text, "field 'status'");
  }

  @Override public void unbind(T target) {
    target.status = null;
  }
}
