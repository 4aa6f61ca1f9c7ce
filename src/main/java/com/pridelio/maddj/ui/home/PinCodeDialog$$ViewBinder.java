/*
 * Connects a PinCodeDialog to its custom view. bind stores the PIN text field and the backdrop
 * image, found by id, into the dialog's fields, and unbind clears both references.
 */
package com.pridelio.maddj.ui.home;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class PinCodeDialog$$ViewBinder<T extends com.pridelio.maddj.ui.home.PinCodeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A view missing from the layout makes bind fail with a message naming the field.
    view = finder.findRequiredView(source, R.id.pin, "field 'pinEditText'");
    target.pinEditText = finder.castView(view, R.id.pin, "field 'pinEditText'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
    target.backdrop = finder.castView(view, R.id.backdrop, "field 'backdrop'");
  }

  @Override public void unbind(T target) {
    target.pinEditText = null;
    target.backdrop = null;
  }
}
