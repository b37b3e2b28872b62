/*
 * Binds the item_news_three layout: a line view, native-ad frame and wrapper, a title, an inner
 * ConstraintLayout and three image views, all in a ConstraintLayout root. Both inflate overloads
 * delegate to bind, which resolves each child in a fixed order and throws at the first one
 * missing. newsItem3 is the root itself, so it and getRoot give the same object. After bind
 * succeeds, every field is non-null and final, and callers fill the title and three images through
 * them.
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

public final class ItemNewsThreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View itemNewsThreeLine;

  @NonNull
  public final FrameLayout itemNewsThreeLineNativeAd;

  @NonNull
  public final FrameLayout itemNewsThreeLineNativeAdWrapper;

  @NonNull
  public final ConstraintLayout newsItem3;

  /**
   * newsItemIvs is a nested ConstraintLayout found by its own id. Its presence is checked, but the
   * three images are still looked up from the root, not from inside it.
   */
  @NonNull
  public final ConstraintLayout newsItemIvs;

  @NonNull
  public final TextView newsItemTitleTh;

  @NonNull
  public final ImageView newsItemTitleThIv1;

  @NonNull
  public final ImageView newsItemTitleThIv2;

  @NonNull
  public final ImageView newsItemTitleThIv3;

  private ItemNewsThreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View itemNewsThreeLine, @NonNull FrameLayout itemNewsThreeLineNativeAd,
      @NonNull FrameLayout itemNewsThreeLineNativeAdWrapper, @NonNull ConstraintLayout newsItem3,
      @NonNull ConstraintLayout newsItemIvs, @NonNull TextView newsItemTitleTh,
      @NonNull ImageView newsItemTitleThIv1, @NonNull ImageView newsItemTitleThIv2,
      @NonNull ImageView newsItemTitleThIv3) {
    this.rootView = rootView;
    this.itemNewsThreeLine = itemNewsThreeLine;
    this.itemNewsThreeLineNativeAd = itemNewsThreeLineNativeAd;
    this.itemNewsThreeLineNativeAdWrapper = itemNewsThreeLineNativeAdWrapper;
    this.newsItem3 = newsItem3;
    this.newsItemIvs = newsItemIvs;
    this.newsItemTitleTh = newsItemTitleTh;
    this.newsItemTitleThIv1 = newsItemTitleThIv1;
    this.newsItemTitleThIv2 = newsItemTitleThIv2;
    this.newsItemTitleThIv3 = newsItemTitleThIv3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsThreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsThreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_news_three, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsThreeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Seven child lookups run here in the order written, plus a cast of the root. id holds the one
    // in progress, so after a break the message names the earliest absent view.
    missingId: {
      id = R.id.item_news_three_line;
      View itemNewsThreeLine = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsThreeLine == null) {
        break missingId;
      }

      id = R.id.item_news_three_line_native_ad;
      FrameLayout itemNewsThreeLineNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsThreeLineNativeAd == null) {
        break missingId;
      }

      id = R.id.item_news_three_line_native_ad_wrapper;
      FrameLayout itemNewsThreeLineNativeAdWrapper = ViewBindings.findChildViewById(rootView, id);
      if (itemNewsThreeLineNativeAdWrapper == null) {
        break missingId;
      }

      // The root serves as newsItem3 without a search; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      ConstraintLayout newsItem3 = (ConstraintLayout) rootView;

      // findChildViewById searches below rootView, so this nested container is found at any depth.
      id = R.id.news_item_ivs;
      ConstraintLayout newsItemIvs = ViewBindings.findChildViewById(rootView, id);
      if (newsItemIvs == null) {
        break missingId;
      }

      id = R.id.news_item_title_th;
      TextView newsItemTitleTh = ViewBindings.findChildViewById(rootView, id);
      if (newsItemTitleTh == null) {
        break missingId;
      }

      // The three images are checked one after another. If, for example, news_item_title_th_iv1
      // and news_item_title_th_iv2 exist but news_item_title_th_iv3 does not, the last break fires
      // and the message names news_item_title_th_iv3.
      id = R.id.news_item_title_th_iv1;
      ImageView newsItemTitleThIv1 = ViewBindings.findChildViewById(rootView, id);
      if (newsItemTitleThIv1 == null) {
        break missingId;
      }

      id = R.id.news_item_title_th_iv2;
      ImageView newsItemTitleThIv2 = ViewBindings.findChildViewById(rootView, id);
      if (newsItemTitleThIv2 == null) {
        break missingId;
      }

      id = R.id.news_item_title_th_iv3;
      ImageView newsItemTitleThIv3 = ViewBindings.findChildViewById(rootView, id);
      if (newsItemTitleThIv3 == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as newsItem3, so both names in the binding point
      // at the same ConstraintLayout.
      return new ItemNewsThreeBinding((ConstraintLayout) rootView, itemNewsThreeLine,
          itemNewsThreeLineNativeAd, itemNewsThreeLineNativeAdWrapper, newsItem3, newsItemIvs,
          newsItemTitleTh, newsItemTitleThIv1, newsItemTitleThIv2, newsItemTitleThIv3);
    }
    // getResourceName gives the id's full resource name; the throw is reached only through one of
    // the breaks above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
