/*
 * Gives typed access to the fragment_take_photo_skills layout, made of a QMUI top bar and a
 * QMUIWebView under a window-inset root. The inflate overloads build the view tree and hand it to
 * bind. bind checks that both children exist before making the instance. Callers then show getRoot
 * and drive the top bar and web view through the public fields.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;

public final class FragmentTakePhotoSkillsBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final QMUITopBarLayout tpsTopbar;

  @NonNull
  public final QMUIWebView tpsWeb;

  private FragmentTakePhotoSkillsBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull QMUITopBarLayout tpsTopbar, @NonNull QMUIWebView tpsWeb) {
    this.rootView = rootView;
    this.tpsTopbar = tpsTopbar;
    this.tpsWeb = tpsWeb;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTakePhotoSkillsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTakePhotoSkillsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given, but the view is never attached by the
    // inflater. Attaching happens only through the explicit addView, so the root, not the parent,
    // reaches bind.
    View root = inflater.inflate(R.layout.fragment_take_photo_skills, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTakePhotoSkillsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The top bar is checked first, then the web view. When both are missing the exception names
    // tps_topbar, because the first break stops the search.
    missingId: {
      id = R.id.tps_topbar;
      QMUITopBarLayout tpsTopbar = ViewBindings.findChildViewById(rootView, id);
      if (tpsTopbar == null) {
        break missingId;
      }

      id = R.id.tps_web;
      QMUIWebView tpsWeb = ViewBindings.findChildViewById(rootView, id);
      if (tpsWeb == null) {
        break missingId;
      }

      // Casting assumes the layout's root element is a QMUIWindowInsetLayout; a different root
      // throws ClassCastException rather than returning a binding.
      return new FragmentTakePhotoSkillsBinding((QMUIWindowInsetLayout) rootView, tpsTopbar,
          tpsWeb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
