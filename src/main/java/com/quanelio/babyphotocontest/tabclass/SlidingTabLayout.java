package com.quanelio.babyphotocontest.tabclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar over a ViewPager: one tab per page, showing that page's icon (or its title when icons
 * are off). Tapping a tab selects its page; the selected tab takes the selected icon colour and an
 * indicator line that slides along with the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean iconsEnabled;
    private boolean distributeEvenly;
    private Integer[] iconResources = new Integer[0];
    private int iconColor, selectedIconColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are spread evenly.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setIconsEnabled(boolean iconsEnabled) {
        this.iconsEnabled = iconsEnabled;
    }

    /**
     * Icons by page position: index 0 goes to the first page's tab.
     */
    public void setIconResourceArray(Integer[] iconResources) {
        this.iconResources = iconResources;
    }

    public void setTabViewIconColor(int color) {
        iconColor = color;
    }

    public void setTabViewSelectedIconColor(int color) {
        selectedIconColor = color;
    }

    /**
     * The indicator of the tab at position p takes colors[p % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (iconsEnabled && i < iconResources.length) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(iconResources[i]);
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            tab.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.position = position;
                tabStrip.offset = positionOffset;
                tabStrip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    /**
     * Colours each tab for the selected page and brings the selected tab into view.
     */
    private void select(int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            int color = i == selected ? selectedIconColor : iconColor;
            if (tab instanceof ImageView) {
                ((ImageView) tab).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                ((TextView) tab).setTextColor(color);
            }
        }
        tabStrip.position = selected;
        tabStrip.offset = 0;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(selected);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    /**
     * Holds the tabs in a row and draws the indicator line under the selected one, moved part of
     * the way to the next tab while the pager is between pages.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int thickness;
        int[] indicatorColors = {Color.BLACK};
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0 && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[position % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
