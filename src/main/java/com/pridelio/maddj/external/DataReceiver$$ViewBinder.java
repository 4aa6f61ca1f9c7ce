/*
 * Lets Butter Knife bind and unbind DataReceiver's three TextView fields by resource id. bind
 * looks up each required view, casts it to the field's type and assigns it. unbind sets all three
 * fields back to null so the activity drops its view references.
 */
package com.pridelio.maddj.external;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

// Generated code from Butter Knife. Do not modify!
public class DataReceiver$$ViewBinder<T extends com.pridelio.maddj.external.DataReceiver> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when the layout lacks that id, so a
   * renamed layout id needs matching changes here and in DataReceiver.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shareMusicCounter, "field 'shareMusicCounter'");
    target.shareMusicCounter = finder.castView(view, R.id.shareMusicCounter, "field 'shareMusicCounter'");
    view = finder.findRequiredView(source, R.id.shareMusicText, "field 'shareMusicText'");
    target.shareMusicText = finder.castView(view, R.id.shareMusicText, "field 'shareMusicText'");
    view = finder.findRequiredView(source, R.id.shareMusicPin, "field 'shareMusicPin'");
    target.shareMusicPin = finder.castView(view, R.id.shareMusicPin, "field 'shareMusicPin'");
  }

  @Override public void unbind(T target) {
    target.shareMusicCounter = null;
    target.shareMusicText = null;
    target.shareMusicPin = null;
  }
}
