/*
 * Wraps the inflated home screen layout so callers reach its album and camera buttons, their
 * images, two ad containers and a pager through typed final fields instead of repeated lookups.
 * Both inflate overloads end in bind, and only bind calls the private constructor, so every
 * instance holds a reference to each required view. A missing child stops binding with an
 * exception naming that view's resource, and the root must be a ConstraintLayout for the cast in
 * bind to succeed.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout btnAlbum;

  @NonNull
  public final RelativeLayout btnCamera;

  @NonNull
  public final FrameLayout homeBannerAd;

  @NonNull
  public final FrameLayout homeNativeAd;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final FrameLayout pager;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout btnAlbum,
      @NonNull RelativeLayout btnCamera, @NonNull FrameLayout homeBannerAd,
      @NonNull FrameLayout homeNativeAd, @NonNull ImageView ivAlbum, @NonNull ImageView ivCamera,
      @NonNull FrameLayout pager) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnCamera = btnCamera;
    this.homeBannerAd = homeBannerAd;
    this.homeNativeAd = homeNativeAd;
    this.ivAlbum = ivAlbum;
    this.ivCamera = ivCamera;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false returns the root unattached, with no layout params taken
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the root is added afterwards only when attachToParent is
    // true, so a null parent with true fails at addView. A non-null parent still lets the inflater
    // build the root's layout params from it.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // Each lookup sets id before searching, so breaking out leaves id naming the first child that
    // was not found. Later children are never looked up, so if btn_camera and pager are both
    // absent, only btn_camera is reported.
    missingId: {
      id = R.id.btn_album;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself.
      RelativeLayout btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btn_camera;
      RelativeLayout btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.home_banner_ad;
      FrameLayout homeBannerAd = ViewBindings.findChildViewById(rootView, id);
      if (homeBannerAd == null) {
        break missingId;
      }

      id = R.id.home_native_ad;
      FrameLayout homeNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (homeNativeAd == null) {
        break missingId;
      }

      id = R.id.iv_album;
      ImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.pager;
      FrameLayout pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // view passed in is not a ConstraintLayout.
      return new ActivityHomeBinding((ConstraintLayout) rootView, btnAlbum, btnCamera, homeBannerAd,
          homeNativeAd, ivAlbum, ivCamera, pager);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, so the
    // message identifies the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
