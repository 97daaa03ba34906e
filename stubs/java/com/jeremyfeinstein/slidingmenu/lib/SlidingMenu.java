package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served): a menu behind the activity's content that
 * toggle() shows by sliding the content aside, and hides again.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private View above;
    private int behindOffset;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty here, as are setShadowWidthRes, setFadeDegree and setSlidingEnabled; the library sets
     * side, shadow width, fade and touch sliding with them.
     */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    /** Puts the activity's content above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored; the library uses it to pick window or content sliding.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        above = content.getChildAt(0);
        content.removeView(above);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void toggle() {
        showing = !showing;
        behind.setVisibility(showing ? View.VISIBLE : View.GONE);
        if (above != null) {
            above.setTranslationX(showing ? getWidth() - behindOffset : 0);
        }
    }

    public boolean isMenuShowing() {
        return showing;
    }
}
