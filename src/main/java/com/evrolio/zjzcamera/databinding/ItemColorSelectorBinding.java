/*
 * Binds the item_color_selector layout: a circle view, a selection image and a name label under a
 * LinearLayout root. The inflate overloads produce the tree and hand it to bind. bind resolves
 * each child once in a fixed order and throws, naming the id, at the first one absent. The
 * resulting object only holds these references and returns the root from getRoot.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class ItemColorSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts whatever widget class carries color_circle; code
   * needing a specific widget must cast it itself.
   */
  @NonNull
  public final View colorCircle;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvColorName;

  private ItemColorSelectorBinding(@NonNull LinearLayout rootView, @NonNull View colorCircle,
      @NonNull ImageView ivSelected, @NonNull TextView tvColorName) {
    this.rootView = rootView;
    this.colorCircle = colorCircle;
    this.ivSelected = ivSelected;
    this.tvColorName = tvColorName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachment happens via addView only when
    // requested, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_color_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set just before each search. After a break it names the missing view; for example,
    // with color_circle found but iv_selected absent, the message ends in iv_selected's resource
    // name.
    missingId: {
      id = R.id.color_circle;
      View colorCircle = ViewBindings.findChildViewById(rootView, id);
      if (colorCircle == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_color_name;
      TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
      if (tvColorName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type throws
      // ClassCastException here.
      return new ItemColorSelectorBinding((LinearLayout) rootView, colorCircle, ivSelected,
          tvColorName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
