/*
 * Binds the save-picture layout to typed final fields: a ConstraintLayout holding a bottom
 * container, a save button, a ViewPager, a tab segment and a top bar layout. Unlike the other
 * children, the root field is not looked up; bind casts the passed view itself, so root and
 * getRoot() return the same object. Binding proceeds in a fixed order and stops at the first
 * missing child with a NullPointerException naming its resource.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public final class ActivitySavePicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomView;

  @NonNull
  public final QMUIRoundButton btnSave;

  @NonNull
  public final ViewPager picViewpager;

  /**
   * Refers to the same ConstraintLayout as rootView, so it is reachable both here and through
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final QMUITabSegment tabSegment;

  @NonNull
  public final QMUITopBarLayout topBar;

  private ActivitySavePicBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomView, @NonNull QMUIRoundButton btnSave,
      @NonNull ViewPager picViewpager, @NonNull ConstraintLayout root,
      @NonNull QMUITabSegment tabSegment, @NonNull QMUITopBarLayout topBar) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.btnSave = btnSave;
    this.picViewpager = picViewpager;
    this.root = root;
    this.tabSegment = tabSegment;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySavePicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySavePicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the root is added to parent below only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_save_pic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySavePicBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // id is assigned before each search, so a break leaves it naming the first child that was not
    // found.
    missingId: {
      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.btn_save;
      QMUIRoundButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.pic_viewpager;
      ViewPager picViewpager = ViewBindings.findChildViewById(rootView, id);
      if (picViewpager == null) {
        break missingId;
      }

      // The root's own id needs no search, so the root is taken by cast. This cast runs before
      // tab_segment and top_bar are checked, so a root that is not a ConstraintLayout throws
      // ClassCastException even if those children are also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tab_segment;
      QMUITabSegment tabSegment = ViewBindings.findChildViewById(rootView, id);
      if (tabSegment == null) {
        break missingId;
      }

      id = R.id.top_bar;
      // In this layout top_bar is assigned as a QMUITopBarLayout, so the view found under that id
      // must be of that type or the assignment throws ClassCastException.
      QMUITopBarLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // rootView is cast a second time here; the first and fifth arguments are the same object.
      return new ActivitySavePicBinding((ConstraintLayout) rootView, bottomView, btnSave,
          picViewpager, root, tabSegment, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
