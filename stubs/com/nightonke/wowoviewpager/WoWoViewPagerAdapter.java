// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): the pager's adapter,
// whose pages are plain views filled with the given background colours.
package com.nightonke.wowoviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class WoWoViewPagerAdapter extends PagerAdapter {

    private final int count;
    private final Integer[] colorsRes;

    private WoWoViewPagerAdapter(int count, Integer[] colorsRes) {
        this.count = count;
        this.colorsRes = colorsRes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(container.getContext());
        if (colorsRes != null && position < colorsRes.length) {
            page.setBackgroundColor(ContextCompat.getColor(container.getContext(), colorsRes[position]));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public static class Builder {
        private int count;
        private Integer[] colorsRes;

        /**
         * Accepted for the library's signature; the pages here are plain views, not fragments.
         */
        public Builder fragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder colorsRes(Integer[] colorsRes) {
            this.colorsRes = colorsRes;
            return this;
        }

        public WoWoViewPagerAdapter build() {
            return new WoWoViewPagerAdapter(count, colorsRes);
        }
    }
}
