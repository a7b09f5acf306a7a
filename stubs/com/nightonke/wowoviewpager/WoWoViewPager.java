// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): a ViewPager that moves
// the registered views by their translation animations as the pages scroll.
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nightonke.wowoviewpager.Animation.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

public class WoWoViewPager extends ViewPager {

    private final List<ViewAnimation> viewAnimations = new ArrayList<>();

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                play(position, positionOffset);
            }
        });
    }

    public ViewAnimation addAnimation(View view) {
        ViewAnimation viewAnimation = new ViewAnimation(view);
        viewAnimations.add(viewAnimation);
        return viewAnimation;
    }

    /**
     * Puts every registered view where the current page wants it.
     */
    public void ready() {
        play(getCurrentItem(), 0);
    }

    /**
     * Moves to the next page; false when already on the last one. The move is immediate: a
     * smooth scroll only advances while frames are drawn, which a headless host may never do.
     */
    public boolean next() {
        if (getAdapter() == null || getCurrentItem() + 1 >= getAdapter().getCount()) {
            return false;
        }
        setCurrentItem(getCurrentItem() + 1, false);
        return true;
    }

    private void play(int position, float positionOffset) {
        for (ViewAnimation viewAnimation : viewAnimations) {
            viewAnimation.play(position, positionOffset);
        }
    }
}
