/*
 * Binds the item_paper_size layout: a badge, description, dimensions and name text views in a
 * LinearLayout root. The inflate overloads create the tree and hand it to bind. bind checks each
 * text view in turn and throws with the missing id's name. paperItemContainer is the root itself,
 * not a separate child, so it and getRoot give the same object. Callers fill the four text views
 * through the final fields.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class ItemPaperSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgePopular;

  /**
   * Holds the same object as rootView, since bind assigns it from the root by cast rather than
   * from a lookup.
   */
  @NonNull
  public final LinearLayout paperItemContainer;

  @NonNull
  public final TextView tvPaperDescription;

  @NonNull
  public final TextView tvPaperDimensions;

  @NonNull
  public final TextView tvPaperName;

  private ItemPaperSizeBinding(@NonNull LinearLayout rootView, @NonNull TextView badgePopular,
      @NonNull LinearLayout paperItemContainer, @NonNull TextView tvPaperDescription,
      @NonNull TextView tvPaperDimensions, @NonNull TextView tvPaperName) {
    this.rootView = rootView;
    this.badgePopular = badgePopular;
    this.paperItemContainer = paperItemContainer;
    this.tvPaperDescription = tvPaperDescription;
    this.tvPaperDimensions = tvPaperDimensions;
    this.tvPaperName = tvPaperName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaperSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaperSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation; the root is added through addView
    // when attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_paper_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaperSizeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookup order is badge_popular, tv_paper_description, tv_paper_dimensions, tv_paper_name,
    // with the root cast between the first two. id is updated only before real lookups.
    missingId: {
      id = R.id.badge_popular;
      TextView badgePopular = ViewBindings.findChildViewById(rootView, id);
      if (badgePopular == null) {
        break missingId;
      }

      // No lookup is done for the container because it is the root. If this cast fails,
      // ClassCastException is thrown instead of the missing-view exception.
      LinearLayout paperItemContainer = (LinearLayout) rootView;

      id = R.id.tv_paper_description;
      TextView tvPaperDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPaperDescription == null) {
        break missingId;
      }

      id = R.id.tv_paper_dimensions;
      TextView tvPaperDimensions = ViewBindings.findChildViewById(rootView, id);
      if (tvPaperDimensions == null) {
        break missingId;
      }

      id = R.id.tv_paper_name;
      TextView tvPaperName = ViewBindings.findChildViewById(rootView, id);
      if (tvPaperName == null) {
        break missingId;
      }

      // The root is passed both as rootView and as paperItemContainer, so both refer to one
      // LinearLayout.
      return new ItemPaperSizeBinding((LinearLayout) rootView, badgePopular, paperItemContainer,
          tvPaperDescription, tvPaperDimensions, tvPaperName);
    }
    // id here names the first absent text view. For example, with only tv_paper_name missing, the
    // message carries tv_paper_name's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
