// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): moves a view's
// translationX from one value to another while a page scrolls, keeping translationY.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoTranslationAnimation {

    final int page;
    private final double fromX;
    private final double toX;
    private final double keepY;

    private WoWoTranslationAnimation(int page, double fromX, double toX, double keepY) {
        this.page = page;
        this.fromX = fromX;
        this.toX = toX;
        this.keepY = keepY;
    }

    public static Builder builder() {
        return new Builder();
    }

    void play(View view, float fraction) {
        view.setTranslationX((float) (fromX + (toX - fromX) * fraction));
        view.setTranslationY((float) keepY);
    }

    public static class Builder {
        private int page;
        private double fromX;
        private double toX;
        private double keepY;

        public Builder page(int page) {
            this.page = page;
            return this;
        }

        public Builder fromX(double fromX) {
            this.fromX = fromX;
            return this;
        }

        public Builder toX(double toX) {
            this.toX = toX;
            return this;
        }

        public Builder keepY(double keepY) {
            this.keepY = keepY;
            return this;
        }

        public WoWoTranslationAnimation build() {
            return new WoWoTranslationAnimation(page, fromX, toX, keepY);
        }
    }
}
