/*
 * Gives typed access to the views of the fragment_my_jukebox layout. The constructor sets nine
 * public final view fields once. setJukebox is abstract, so subclasses decide how a Jukebox
 * reaches those views. The inflate overloads create the layout through DataBindingUtil, and the
 * bind overloads wrap a view that already exists. Every overload without a component argument
 * passes DataBindingUtil.getDefaultComponent() to its fuller overload.
 */
package com.pridelio.maddj.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;

public abstract class FragmentMyJukeboxBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FloatingActionButton jukeboxPlay;

  @NonNull
  public final TextView jukeboxTitle;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final TextView pinButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Subclasses call this after mapping the layout. _localFieldCount is how many observable objects
   * the subclass tracks, and each view argument is stored as is in the field of the same name.
   */
  protected FragmentMyJukeboxBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, ImageView backdrop,
      CollapsingToolbarLayout collapsingToolbar, FloatingActionButton jukeboxPlay,
      TextView jukeboxTitle, CoordinatorLayout mainContent, TextView pinButton,
      NestedScrollView scrollView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.backdrop = backdrop;
    this.collapsingToolbar = collapsingToolbar;
    this.jukeboxPlay = jukeboxPlay;
    this.jukeboxTitle = jukeboxTitle;
    this.mainContent = mainContent;
    this.pinButton = pinButton;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  /**
   * The subclasses shown store the Jukebox, listen to its property changes and schedule a rebind.
   * A null Jukebox is accepted.
   */
  public abstract void setJukebox(@Nullable Jukebox jukebox);

  @NonNull
  public static FragmentMyJukeboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, a non-null root only supplies layout parameters and the inflated
    // view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMyJukeboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMyJukeboxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMyJukeboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    // The returned object is a concrete subclass chosen by the library for the
    // R.layout.fragment_my_jukebox resource.
    return DataBindingUtil.<FragmentMyJukeboxBinding>inflate(inflater, R.layout.fragment_my_jukebox, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMyJukeboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Uses a null parent with attachToRoot false, so the view is created detached and has no
    // parent layout parameters.
    return DataBindingUtil.<FragmentMyJukeboxBinding>inflate(inflater, R.layout.fragment_my_jukebox, null, false, component);
  }

  @NonNull
  public static FragmentMyJukeboxBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The layout id decides which binding class is built for the view. The cast assumes the view
    // was inflated from fragment_my_jukebox.
    return (FragmentMyJukeboxBinding)bind(component, view, R.layout.fragment_my_jukebox);
  }
}
