/*
 * Stand-in for QMUI arch's @DefaultFirstFragment (QMUI arch is not served): names the fragment a
 * BaseFragmentActivity shows first. Read at run time by BaseFragmentActivity.
 */
package com.qmuiteam.qmui.arch.annotation;

import androidx.fragment.app.Fragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultFirstFragment {
    Class<? extends Fragment> value();
}
