// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): the animations of one view,
// one per page.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private final View view;
    private final List<WoWoTranslationAnimation> animations = new ArrayList<>();

    public ViewAnimation(View view) {
        this.view = view;
    }

    /**
     * Animations are expected in page order.
     */
    public ViewAnimation add(WoWoTranslationAnimation animation) {
        animations.add(animation);
        return this;
    }

    /**
     * The animation of the page being scrolled runs by the offset. Without one, the view keeps the
     * end of the last earlier page's animation, or the start of the first later one.
     */
    public void play(int position, float positionOffset) {
        WoWoTranslationAnimation before = null;
        for (WoWoTranslationAnimation animation : animations) {
            if (animation.page == position) {
                animation.play(view, positionOffset);
                return;
            }
            if (animation.page < position) {
                before = animation;
            }
        }
        if (before != null) {
            before.play(view, 1);
        } else if (!animations.isEmpty()) {
            animations.get(0).play(view, 0);
        }
    }
}
