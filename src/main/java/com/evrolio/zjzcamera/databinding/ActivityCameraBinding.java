/*
 * Binds the activity_camera layout: a CoordinatorLayout root holding the CameraView, a scrollable
 * controls panel, a top row and image buttons for capture, choosing an image, closing and
 * switching camera. bind checks eight child ids in a fixed order and throws a NullPointerException
 * naming the first one absent. The root is not looked up but cast, and it is exposed twice,
 * through getRoot() and the root field. inflate never attaches during inflation; it adds the view
 * to parent itself when asked, then binds.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.otaliastudios.cameraview.CameraView;

@SuppressWarnings("unchecked")
public final class ActivityCameraBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final RelativeLayout btns;

  public final CameraView camera;

  public final ImageView capturePictureSnapshot;

  public final ImageView chooseImage;

  public final ImageView closeBtn;

  public final NestedScrollView controls;

  /**
   * Same object that getRoot() returns, taken from the cast rather than from a lookup.
   */
  public final CoordinatorLayout root;

  public final ImageView toggleCamera;

  public final RelativeLayout topRl;

  private ActivityCameraBinding(CoordinatorLayout rootView, RelativeLayout btns,
      CameraView camera, ImageView capturePictureSnapshot, ImageView chooseImage,
      ImageView closeBtn, NestedScrollView controls, CoordinatorLayout root, ImageView toggleCamera,
      RelativeLayout topRl) {
    this.rootView = rootView;
    this.btns = btns;
    this.camera = camera;
    this.capturePictureSnapshot = capturePictureSnapshot;
    this.chooseImage = chooseImage;
    this.closeBtn = closeBtn;
    this.controls = controls;
    this.root = root;
    this.toggleCamera = toggleCamera;
    this.topRl = topRl;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityCameraBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityCameraBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate returning the layout root instead of parent, with parent used only for
    // layout params.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCameraBinding bind(View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    // Each break exits with id set to the lookup that returned null; a successful pass returns
    // from inside the block instead.
    missingId: {
      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.camera;
      CameraView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.capturePictureSnapshot;
      ImageView capturePictureSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (capturePictureSnapshot == null) {
        break missingId;
      }

      id = R.id.chooseImage;
      ImageView chooseImage = ViewBindings.findChildViewById(rootView, id);
      if (chooseImage == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.controls;
      NestedScrollView controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      // No lookup is needed because this is rootView itself, so it can never be the missing view
      // and no id is recorded for it.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.toggleCamera;
      ImageView toggleCamera = ViewBindings.findChildViewById(rootView, id);
      if (toggleCamera == null) {
        break missingId;
      }

      id = R.id.top_rl;
      RelativeLayout topRl = ViewBindings.findChildViewById(rootView, id);
      if (topRl == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new ActivityCameraBinding((CoordinatorLayout) rootView, btns, camera,
          capturePictureSnapshot, chooseImage, closeBtn, controls, root, toggleCamera, topRl);
    }
    // For example, a layout without the toggleCamera view passes the first six lookups and fails
    // here with a message ending in :id/toggleCamera.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
