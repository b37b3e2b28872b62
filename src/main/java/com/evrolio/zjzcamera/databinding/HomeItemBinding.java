/*
 * Binds the home_item row layout: a leading image and two text views inside a RelativeLayout root.
 * The inflate overloads produce the row and pass it to bind, which finds the three children in
 * order and throws on the first one missing. The binding keeps those references so a caller can
 * fill the row repeatedly without new lookups.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class HomeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLeading;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSize;

  private HomeItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLeading,
      @NonNull TextView tvName, @NonNull TextView tvSize) {
    this.rootView = rootView;
    this.ivLeading = ivLeading;
    this.tvName = tvName;
    this.tvSize = tvSize;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row's root gets no layout params from a container; the overload taking
    // a parent supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and added only when attachToParent is true, so the view
    // passed to bind is always the row root; a null parent with a true flag throws at addView.
    View root = inflater.inflate(R.layout.home_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Search order is iv_leading, tv_name, tv_size. id holds the one being searched, so a missing
    // tv_name yields a message with tv_name's resource name even if tv_size is also absent.
    missingId: {
      id = R.id.iv_leading;
      ImageView ivLeading = ViewBindings.findChildViewById(rootView, id);
      if (ivLeading == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // All three children were found; the cast requires the row root to be a RelativeLayout, or
      // ClassCastException is thrown.
      return new HomeItemBinding((RelativeLayout) rootView, ivLeading, tvName, tvSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
