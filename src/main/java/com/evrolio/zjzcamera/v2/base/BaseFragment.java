/*
 * Fragment whose subclasses build their view in the no-argument onCreateView().
 */
package com.evrolio.zjzcamera.v2.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected abstract View onCreateView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return onCreateView();
    }

    /** Back-press hook for subclasses; the base does nothing. */
    protected void onBackPressed() {
    }
}
