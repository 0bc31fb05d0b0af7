// Stand-in for PageIndicatorView (com.rd, romandanylyk): one dot per ViewPager page, the current page's dot highlighted.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    // Grey dots and a blue current one, so both show on a light page.
    private static final int UNSELECTED_COLOR = Color.LTGRAY;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDotPx = Math.round(8 * getResources().getDisplayMetrics().density);
    private final int mGapPx = mDotPx;
    private ViewPager mPager;
    private int mSelection;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() { refresh(); }
    };

    public PageIndicatorView(Context context) { super(context); }

    public PageIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Shows one dot per page of the pager's adapter and follows its page changes and adapter. */
    public void setViewPager(ViewPager pager) {
        // Called again for the same pager after each new adapter: it is followed already, and a
        // second registration of mDataObserver would throw.
        if (pager == mPager) { refresh(); return; }
        mPager = pager;
        mSelection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelection = position;
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener((vp, oldAdapter, newAdapter) -> {
            if (newAdapter != null) newAdapter.registerDataSetObserver(mDataObserver);
            refresh();
        });
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(mDataObserver);
        refresh();
    }

    private void refresh() {
        mSelection = mPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /** Number of dots: the page count of the pager's adapter. */
    public int getCount() {
        return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
    }

    /** Index of the highlighted dot: the pager's current page. */
    public int getSelection() { return mSelection; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int w = count == 0 ? 0 : count * mDotPx + (count - 1) * mGapPx;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mDotPx + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = mDotPx / 2f;
        for (int i = 0; i < getCount(); i++) {
            mPaint.setColor(i == mSelection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(getPaddingLeft() + r + i * (mDotPx + mGapPx), getPaddingTop() + r, r, mPaint);
        }
    }
}
