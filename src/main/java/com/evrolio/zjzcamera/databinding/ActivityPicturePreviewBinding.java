/*
 * Binds the picture preview layout to typed final fields: a RelativeLayout root containing a
 * bottom panel, a next button, the crop image view, a color list and a top bar. inflate produces
 * the view tree, and bind resolves the five children in order. The binding is constructed only
 * when all five are present; otherwise bind throws with the resource name of the first one
 * missing.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public final class ActivityPicturePreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final ImageView cropImageView;

  @NonNull
  public final RecyclerView rvColors;

  @NonNull
  public final QMUITopBar topBar;

  private ActivityPicturePreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull TextView btnNext,
      @NonNull ImageView cropImageView, @NonNull RecyclerView rvColors,
      @NonNull QMUITopBar topBar) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnNext = btnNext;
    this.cropImageView = cropImageView;
    this.rvColors = rvColors;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPicturePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller must add it to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPicturePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is the separate addView
    // step, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_picture_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPicturePreviewBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // The block exits with id naming the failing child. For example, if bottom_panel exists but
    // btn_next does not, id is R.id.btn_next and the remaining three lookups are skipped.
    missingId: {
      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btn_next;
      // findChildViewById is generic, so the result is cast to TextView at this assignment. A view
      // of an unrelated type under btn_next would throw ClassCastException instead of breaking
      // out.
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      ImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.rv_colors;
      RecyclerView rvColors = ViewBindings.findChildViewById(rootView, id);
      if (rvColors == null) {
        break missingId;
      }

      id = R.id.top_bar;
      QMUITopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The RelativeLayout cast runs last, after every child lookup has passed.
      return new ActivityPicturePreviewBinding((RelativeLayout) rootView, bottomPanel, btnNext,
          cropImageView, rvColors, topBar);
    }
    // Converts the failing id to its resource name for the message; only a break reaches this
    // line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
