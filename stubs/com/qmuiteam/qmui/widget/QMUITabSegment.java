/*
 * Stand-in for QMUI 1.x's QMUITabSegment (only QMUI 2.x is served): the 1.x members the app calls
 * (Tab, addTab(Tab), setHasIndicator, setDefaultSelectedColor) over 2.x's tab.QMUITabSegment, which
 * does the work. MODE_FIXED, setMode, selectTab, setupWithViewPager and OnTabSelectedListener are
 * 2.x's own.
 */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {

    /** A tab with a title. */
    public static class Tab {
        final CharSequence text;

        public Tab(CharSequence text) {
            this.text = text;
        }
    }

    private Integer selectedColor;

    public QMUITabSegment(Context context) {
        super(context);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTab(Tab tab) {
        QMUITabBuilder builder = tabBuilder().setText(tab.text);
        if (selectedColor != null) {
            builder.setSelectColor(selectedColor);
        }
        addTab(builder.build(getContext()));
        notifyDataChanged();
    }

    public void setHasIndicator(boolean hasIndicator) {
        setIndicator(hasIndicator
                ? new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true)
                : null);
    }

    /** Colour of the selected tab's text (and indicator) for the tabs added after this call. */
    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
    }
}
