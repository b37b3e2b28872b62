/*
 * Holds typed references to the views of the fragment_shop layout, so callers reach the top bar,
 * the inner frame and the list without repeated lookups. Both inflate overloads end in bind, and
 * bind can also take a root that was inflated elsewhere. bind resolves every required child once
 * and throws if any is absent. The instance only stores those references and hands back the root
 * through getRoot.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public final class FragmentShopBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final FrameLayout innerView;

  @NonNull
  public final QMUITopBarLayout mineTopbar;

  @NonNull
  public final RecyclerView rvList;

  private FragmentShopBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull FrameLayout innerView, @NonNull QMUITopBarLayout mineTopbar,
      @NonNull RecyclerView rvList) {
    this.rootView = rootView;
    this.innerView = innerView;
    this.mineTopbar = mineTopbar;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container, and with nothing to
    // attach to, the flag must be false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so parent only supplies layout params and the
    // inflated view itself is returned. It is then added by hand; a true flag with a null parent
    // fails at parent.addView.
    View root = inflater.inflate(R.layout.fragment_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShopBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before searching, so after a break id still names the first view not
    // found. For example, if inner_view is found but mine_topbar is not, the message carries
    // mine_topbar's resource name.
    missingId: {
      id = R.id.inner_view;
      FrameLayout innerView = ViewBindings.findChildViewById(rootView, id);
      if (innerView == null) {
        break missingId;
      }

      id = R.id.mine_topbar;
      QMUITopBarLayout mineTopbar = ViewBindings.findChildViewById(rootView, id);
      if (mineTopbar == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The cast assumes the layout root is a QMUIWindowInsetLayout; any other root type throws
      // ClassCastException here.
      return new FragmentShopBinding((QMUIWindowInsetLayout) rootView, innerView, mineTopbar,
          rvList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
