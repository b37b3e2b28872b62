/*
 * Binds the act_web layout: a LinearLayout root holding back and close icons, a page title, a top
 * bar, a loading layer and a QMUIWebView, each exposed as a final field. inflate inflates
 * unattached, optionally adds the view to parent, and passes it to bind. bind looks up each child
 * by id in a fixed order. The first id that is absent stops the lookups and is named in a
 * NullPointerException, so a binding is either complete or never created.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;

@SuppressWarnings("unchecked")
public final class ActWebBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView back;

  public final ImageView close;

  public final FrameLayout loadingLayout;

  public final TextView pageTitle;

  public final QMUITopBarLayout topBar;

  public final QMUIWebView web;

  private ActWebBinding(LinearLayout rootView, ImageView back, ImageView close,
      FrameLayout loadingLayout, TextView pageTitle, QMUITopBarLayout topBar, QMUIWebView web) {
    this.rootView = rootView;
    this.back = back;
    this.close = close;
    this.loadingLayout = loadingLayout;
    this.pageTitle = pageTitle;
    this.topBar = topBar;
    this.web = web;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActWebBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false still uses parent for layout params but returns the inflated layout root,
    // which bind needs, rather than parent.
    View root = inflater.inflate(R.layout.act_web, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActWebBinding bind(View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    // A break leaves this block with id still holding the lookup that failed, which the code after
    // the block reports.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      QMUITopBarLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.web;
      QMUIWebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActWebBinding((LinearLayout) rootView, back, close, loadingLayout, pageTitle,
          topBar, web);
    }
    // getResourceName gives the full name, e.g. a missing web view produces a message ending in
    // :id/web.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
