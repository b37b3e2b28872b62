/*
 * Binds the fragment_size_list layout: a tab segment, a top bar and a ViewPager, all under a
 * QMUIWindowInsetLayout root. Callers either inflate through the overloads, which delegate to
 * bind, or call bind on a root they already have. bind finds the three children in a fixed order,
 * stops at the first one that is missing, and only builds an instance when all are present. The
 * fields are final, so one binding stays tied to the views it was built from.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public final class FragmentSizeListBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final QMUITabSegment sizeListTabSegment;

  @NonNull
  public final QMUITopBarLayout sizeListTopbar;

  @NonNull
  public final ViewPager sizeListViewPager;

  private FragmentSizeListBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull QMUITabSegment sizeListTabSegment, @NonNull QMUITopBarLayout sizeListTopbar,
      @NonNull ViewPager sizeListViewPager) {
    this.rootView = rootView;
    this.sizeListTabSegment = sizeListTabSegment;
    this.sizeListTopbar = sizeListTopbar;
    this.sizeListViewPager = sizeListViewPager;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is the layout root itself; if
    // attachToParent is true it is appended to parent afterwards, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_size_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before each lookup and read only after a break, so the message names the
    // view that failed. For example, with the tab segment and top bar present but no
    // size_list_view_pager, the exception names size_list_view_pager.
    missingId: {
      id = R.id.size_list_tab_segment;
      QMUITabSegment sizeListTabSegment = ViewBindings.findChildViewById(rootView, id);
      if (sizeListTabSegment == null) {
        break missingId;
      }

      id = R.id.size_list_topbar;
      QMUITopBarLayout sizeListTopbar = ViewBindings.findChildViewById(rootView, id);
      if (sizeListTopbar == null) {
        break missingId;
      }

      id = R.id.size_list_view_pager;
      ViewPager sizeListViewPager = ViewBindings.findChildViewById(rootView, id);
      if (sizeListViewPager == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null; the root cast throws
      // ClassCastException if the layout root is not a QMUIWindowInsetLayout.
      return new FragmentSizeListBinding((QMUIWindowInsetLayout) rootView, sizeListTabSegment,
          sizeListTopbar, sizeListViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
