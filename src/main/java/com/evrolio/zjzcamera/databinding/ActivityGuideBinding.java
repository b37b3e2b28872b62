/*
 * Binds the activity_guide layout: a QMUIWindowInsetLayout root holding the btn_photo text button
 * and a QMUITopBar. inflate inflates unattached, optionally adds the view to parent, and binds.
 * bind looks up the two ids in order and throws a NullPointerException naming the first one
 * missing.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

@SuppressWarnings("unchecked")
public final class ActivityGuideBinding implements ViewBinding {
  private final QMUIWindowInsetLayout rootView;

  public final TextView btnPhoto;

  public final QMUITopBar topBar;

  private ActivityGuideBinding(QMUIWindowInsetLayout rootView, TextView btnPhoto,
      QMUITopBar topBar) {
    this.rootView = rootView;
    this.btnPhoto = btnPhoto;
    this.topBar = topBar;
  }

  @Override
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  public static ActivityGuideBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGuideBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGuideBinding bind(View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_photo;
      TextView btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.top_bar;
      // The same top_bar id is bound as a QMUITopBarLayout in ActWebBinding; the id is shared, but
      // the type expected here depends only on this layout.
      QMUITopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a QMUIWindowInsetLayout.
      return new ActivityGuideBinding((QMUIWindowInsetLayout) rootView, btnPhoto, topBar);
    }
    // id still holds whichever lookup broke out, e.g. btn_photo when the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
