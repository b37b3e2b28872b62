/*
 * Wraps the fragment_size layout, whose FrameLayout root holds one required RecyclerView. The
 * inflate overloads feed bind, and bind can also take a root inflated elsewhere. bind looks the
 * list up once and keeps it with the root, and getRoot returns that root.
 */
package com.evrolio.zjzcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrolio.zjzcamera.R;

public final class FragmentSizeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView sizeRecyclerView;

  private FragmentSizeBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView sizeRecyclerView) {
    this.rootView = rootView;
    this.sizeRecyclerView = sizeRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from the container
    // without being added twice. Attaching is then done explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // With one required view, a break here always reports size_recycler_view's resource name in
      // the exception.
      id = R.id.size_recycler_view;
      RecyclerView sizeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sizeRecyclerView == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed; another type throws
      // ClassCastException.
      return new FragmentSizeBinding((FrameLayout) rootView, sizeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
