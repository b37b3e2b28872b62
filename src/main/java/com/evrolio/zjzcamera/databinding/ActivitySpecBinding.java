/*
 * Binds the spec list layout to typed final fields: a QMUIWindowInsetLayout root with a
 * RecyclerView and a QMUITopBar. bind is called directly or through inflate; it finds both
 * children and builds the binding, or throws naming the first one missing.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public final class ActivitySpecBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final QMUITopBar topBar;

  private ActivitySpecBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull RecyclerView rvList, @NonNull QMUITopBar topBar) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpecBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; no parent is used for layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does it only on request, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_spec, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpecBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // With only two lookups, id at a break is rv_list if the list is absent, and top_bar
    // otherwise.
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.top_bar;
      QMUITopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a QMUIWindowInsetLayout or this cast throws ClassCastException.
      return new ActivitySpecBinding((QMUIWindowInsetLayout) rootView, rvList, topBar);
    }
    // Reached only by a break, so the name reported is always that of a missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
