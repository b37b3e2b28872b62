/*
 * Binds the item_news_one layout: a line view, two nested frames named for a native ad, an image
 * and a title, all in a ConstraintLayout root. The inflate overloads create the tree and pass it
 * to bind. bind finds the children one by one in a fixed order and throws on the first missing.
 * newsItem1 is not looked up but taken from the root, so it and getRoot refer to the same object.
 * Callers read the final fields to fill an item.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class ItemNewsOneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View itemNewsOneLine;

  /**
   * itemNewsOneLineNativeAd and itemNewsOneLineNativeAdWrapper are separate views found by their
   * own ids; each must be present or bind throws.
   */
  @NonNull
  public final FrameLayout itemNewsOneLineNativeAd;

  @NonNull
  public final FrameLayout itemNewsOneLineNativeAdWrapper;

  @NonNull
  public final ConstraintLayout newsItem1;

  @NonNull
  public final ImageView newsItemIv;

  @NonNull
  public final TextView newsItemTitle;

  private ItemNewsOneBinding(@NonNull ConstraintLayout rootView, @NonNull View itemNewsOneLine,
      @NonNull FrameLayout itemNewsOneLineNativeAd,
      @NonNull FrameLayout itemNewsOneLineNativeAdWrapper, @NonNull ConstraintLayout newsItem1,
      @NonNull ImageView newsItemIv, @NonNull TextView newsItemTitle) {
    this.rootView = rootView;
    this.itemNewsOneLine = itemNewsOneLine;
    this.itemNewsOneLineNativeAd = itemNewsOneLineNativeAd;
    this.itemNewsOneLineNativeAdWrapper = itemNewsOneLineNativeAdWrapper;
    this.newsItem1 = newsItem1;
    this.newsItemIv = newsItemIv;
    this.newsItemTitle = newsItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the view joins parent only through the explicit addView,
    // and the inflated root is what bind receives.
    View root = inflater.inflate(R.layout.item_news_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsOneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in order: line, native ad, native ad wrapper, image, title. id keeps the one
    // searched last, so the message names the first absent view in that order.
    missingId: {
      id = R.id.item_news_one_line;
      View itemNewsOneLine = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsOneLine == null) {
        break missingId;
      }

      id = R.id.item_news_one_line_native_ad;
      FrameLayout itemNewsOneLineNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsOneLineNativeAd == null) {
        break missingId;
      }

      id = R.id.item_news_one_line_native_ad_wrapper;
      FrameLayout itemNewsOneLineNativeAdWrapper = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsOneLineNativeAdWrapper == null) {
        break missingId;
      }

      // The root is taken by cast instead of a child lookup, since it is the view newsItem1 stands
      // for. This cast throws ClassCastException if the root is not a ConstraintLayout, and id is
      // left unchanged because no lookup happens.
      ConstraintLayout newsItem1 = (ConstraintLayout) rootView;

      id = R.id.news_item_iv;
      ImageView newsItemIv = ViewBindings.findChildViewById(rootView, id);
      if (newsItemIv == null) {
        break missingId;
      }

      id = R.id.news_item_title;
      TextView newsItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsItemTitle == null) {
        break missingId;
      }

      // newsItem1 and the rootView argument are the same object, so the constructor receives the
      // root twice under two names.
      return new ItemNewsOneBinding((ConstraintLayout) rootView, itemNewsOneLine,
          itemNewsOneLineNativeAd, itemNewsOneLineNativeAdWrapper, newsItem1, newsItemIv,
          newsItemTitle);
    }
    // Only a break reaches this; getResourceName turns the stored id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
