/*
 * Activity that hosts fragments in one container, whose id the subclass gives; on a fresh start it
 * shows the fragment named by the class's @DefaultFirstFragment.
 */
package com.evrolio.zjzcamera.v2.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * The container is created with this id and getCurrentFragment looks it up by the same id, so
     * it must return the same value on every call.
     */
    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
        DefaultFirstFragment first = getClass().getAnnotation(DefaultFirstFragment.class);
        // After recreation the FragmentManager restores the earlier fragment itself; adding it
        // again here would stack a second copy in the container.
        if (savedInstanceState == null && first != null) {
            // The class is instantiated by name through the FragmentFactory, so a custom factory
            // set on the manager is used; the default one needs a public no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), first.value().getName());
            // commitNow attaches the fragment before onCreate returns, so getCurrentFragment finds
            // it at once; its tag is the class's simple name.
            getSupportFragmentManager().beginTransaction()
                    .add(getContextViewId(), fragment, first.value().getSimpleName())
                    .commitNow();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContextViewId());
    }
}
