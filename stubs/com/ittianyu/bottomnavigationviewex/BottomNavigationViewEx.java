// Stand-in for BottomNavigationViewEx (com.ittianyu): a BottomNavigationView with pager syncing and icon/label tweaks.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean mIconsVisible = true;
    private int mIconWidthPx = -1;
    private int mIconHeightPx = -1;
    private int mIconTopMarginPx = -1;

    public BottomNavigationViewEx(Context context) { super(context); }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) { super(context, attrs); }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /** Selecting menu item i shows page i; showing page i checks menu item i. A null pager does nothing. */
    public void setupWithViewPager(final ViewPager pager) {
        if (pager == null) return;
        setOnNavigationItemSelectedListener(item -> {
            Menu menu = getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) == item) pager.setCurrentItem(i);
            }
            return true;
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { checkItem(position); }
        });
        checkItem(pager.getCurrentItem());
    }

    private void checkItem(int position) {
        if (position >= 0 && position < getMenu().size()) getMenu().getItem(position).setChecked(true);
        applyIconTweaks(true);
    }

    /** Turns the items' horizontal shifting animation on or off. */
    public void enableAnimation(boolean enable) { setItemHorizontalTranslationEnabled(enable); }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        applyIconTweaks(true);
    }

    public void setIconVisibility(boolean visible) {
        mIconsVisible = visible;
        applyIconTweaks(true);
    }

    public void setIconSize(float widthDp, float heightDp) {
        mIconWidthPx = dpToPx(widthDp);
        mIconHeightPx = dpToPx(heightDp);
        setItemIconSize(mIconWidthPx);
        applyIconTweaks(true);
    }

    public void setIconsMarginTop(int dp) {
        mIconTopMarginPx = dpToPx(dp);
        applyIconTweaks(true);
    }

    private int dpToPx(float dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }

    /** The item views reset their icon's margin on every check change, so the tweaks are re-applied before each measure. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyIconTweaks(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyIconTweaks(boolean relayout) {
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View icon = menuView.getChildAt(i).findViewById(android.support.design.R.id.icon);
            if (icon == null) continue;
            icon.setVisibility(mIconsVisible ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
            if (mIconWidthPx >= 0) {
                lp.width = mIconWidthPx;
                lp.height = mIconHeightPx;
            }
            if (mIconTopMarginPx >= 0) {
                lp.topMargin = mIconTopMarginPx;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            if (relayout) icon.setLayoutParams(lp);
        }
    }
}
