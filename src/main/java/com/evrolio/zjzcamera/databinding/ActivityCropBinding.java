/*
 * Binds the activity_crop layout: a LinearLayout root with two buttons, crop_image and tv_select,
 * and a uCrop CropImageView that shows the result. inflate inflates unattached, optionally adds
 * the view to parent, then calls bind. bind looks up the three ids in order and throws a
 * NullPointerException naming the first one missing.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.yalantis.ucrop.view.CropImageView;

@SuppressWarnings("unchecked")
public final class ActivityCropBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button cropImage;

  public final CropImageView ivResult;

  public final Button tvSelect;

  private ActivityCropBinding(LinearLayout rootView, Button cropImage, CropImageView ivResult,
      Button tvSelect) {
    this.rootView = rootView;
    this.cropImage = cropImage;
    this.ivResult = ivResult;
    this.tvSelect = tvSelect;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCropBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityCropBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCropBinding bind(View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    // A break exits with id still holding the lookup that returned null, so the message names the
    // first absent view.
    missingId: {
      id = R.id.crop_image;
      Button cropImage = ViewBindings.findChildViewById(rootView, id);
      if (cropImage == null) {
        break missingId;
      }

      id = R.id.iv_result;
      CropImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.tv_select;
      Button tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCropBinding((LinearLayout) rootView, cropImage, ivResult, tvSelect);
    }
    // For example, a layout lacking iv_result gets past crop_image and then reports a name ending
    // in :id/iv_result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
