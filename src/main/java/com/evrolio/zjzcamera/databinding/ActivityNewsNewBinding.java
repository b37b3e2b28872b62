/*
 * Binds the news screen layout to typed final fields: a QMUIWindowInsetLayout root holding an ad
 * container, a content QMUIFrameLayout and a QMUITopBarLayout toolbar. inflate builds the view
 * tree and hands it to bind. bind looks up the three children in order and constructs the binding
 * only when every one is found; otherwise it throws with the missing view's resource name.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public final class ActivityNewsNewBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final FrameLayout newsNewAdContainer;

  @NonNull
  public final QMUIFrameLayout newsNewContainer;

  @NonNull
  public final QMUITopBarLayout newsNewToolbar;

  private ActivityNewsNewBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull FrameLayout newsNewAdContainer, @NonNull QMUIFrameLayout newsNewContainer,
      @NonNull QMUITopBarLayout newsNewToolbar) {
    this.rootView = rootView;
    this.newsNewAdContainer = newsNewAdContainer;
    this.newsNewContainer = newsNewContainer;
    this.newsNewToolbar = newsNewToolbar;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled after inflation, so parent must be non-null only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_news_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewsNewBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // On a break, id still holds the id of the lookup that returned null, and the code after the
    // block reports it.
    missingId: {
      id = R.id.news_new_ad_container;
      FrameLayout newsNewAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (newsNewAdContainer == null) {
        break missingId;
      }

      id = R.id.news_new_container;
      QMUIFrameLayout newsNewContainer = ViewBindings.findChildViewById(rootView, id);
      if (newsNewContainer == null) {
        break missingId;
      }

      id = R.id.news_new_toolbar;
      QMUITopBarLayout newsNewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (newsNewToolbar == null) {
        break missingId;
      }

      // All three children exist at this point, so no field of the new binding is null.
      return new ActivityNewsNewBinding((QMUIWindowInsetLayout) rootView, newsNewAdContainer,
          newsNewContainer, newsNewToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though the cause is a layout lacking a view,
    // so callers catching other exception types will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
