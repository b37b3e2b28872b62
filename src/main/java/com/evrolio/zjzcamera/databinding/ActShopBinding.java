/*
 * Binds the act_shop layout, whose whole content is a single QMUIWindowInsetLayout exposed both by
 * getRoot and as container. inflate always inflates unattached, adds the view to parent itself
 * when asked, then calls bind. bind looks up no children, so it fails only on a null view or a
 * root of another type.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

@SuppressWarnings("unchecked")
public final class ActShopBinding implements ViewBinding {
  private final QMUIWindowInsetLayout rootView;

  @SuppressWarnings("UnusedVariable")
  public final QMUIWindowInsetLayout container;

  private ActShopBinding(QMUIWindowInsetLayout rootView, QMUIWindowInsetLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  public static ActShopBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActShopBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_shop, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActShopBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // container and rootView are the same object; the cast throws ClassCastException if the layout
    // root changes type.
    QMUIWindowInsetLayout container = (QMUIWindowInsetLayout) rootView;

    return new ActShopBinding((QMUIWindowInsetLayout) rootView, container);
  }
}
