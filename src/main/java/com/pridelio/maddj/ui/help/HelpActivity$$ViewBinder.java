/*
 * Looks up the help screen's toolbar, its eight text entries and its rate view in the source, and
 * stores each one in the target's matching field. On unbind it sets every one of these fields to
 * null. Each lookup is required, so a layout missing any of these ids makes binding fail, and the
 * error names the field given in quotes.
 */
package com.pridelio.maddj.ui.help;

import android.view.View;

import butterknife.ButterKnife;

import com.pridelio.maddj.R;

public class HelpActivity$$ViewBinder<T extends com.pridelio.maddj.ui.help.HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.help1, "field 'help1'");
    target.help1 = finder.castView(view, R.id.help1, "field 'help1'");
    view = finder.findRequiredView(source, R.id.help2, "field 'help2'");
    target.help2 = finder.castView(view, R.id.help2, "field 'help2'");
    view = finder.findRequiredView(source, R.id.help3, "field 'help3'");
    target.help3 = finder.castView(view, R.id.help3, "field 'help3'");
    view = finder.findRequiredView(source, R.id.help4, "field 'help4'");
    target.help4 = finder.castView(view, R.id.help4, "field 'help4'");
    view = finder.findRequiredView(source, R.id.help5, "field 'help5'");
    target.help5 = finder.castView(view, R.id.help5, "field 'help5'");
    view = finder.findRequiredView(source, R.id.tip1, "field 'tip1'");
    target.tip1 = finder.castView(view, R.id.tip1, "field 'tip1'");
    view = finder.findRequiredView(source, R.id.tip2, "field 'tip2'");
    target.tip2 = finder.castView(view, R.id.tip2, "field 'tip2'");
    // rateApp is declared as a plain View, so it is assigned directly with no castView.
    view = finder.findRequiredView(source, R.id.rateApp, "field 'rateApp'");
    target.rateApp = view;
  }

  /**
   * After unbind all nine fields are null, so a listener or method that touches them then would
   * get null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.help1 = null;
    target.help2 = null;
    target.help3 = null;
    target.help4 = null;
    target.help5 = null;
    target.tip1 = null;
    target.tip2 = null;
    target.rateApp = null;
  }
}
