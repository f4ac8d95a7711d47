package com.zenneto.ford.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformers for the pagers. position is the page's offset from the centre in page widths:
 * 0 on screen, -1 one page to the left, 1 one page to the right.
 */
public class ViewPagerAnimators {

    /**
     * The page leaving to the left stays in place and fades; the incoming page slides over it.
     */
    public class DepthFadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
                page.setTranslationX(0);
            } else if (position <= 0) {
                page.setAlpha(1 + position);
                // Cancels the pager's own scroll, so the page stays where it is while it fades.
                page.setTranslationX(page.getWidth() * -position);
            } else {
                page.setAlpha(1);
                page.setTranslationX(0);
            }
        }
    }

    /**
     * Pages shrink (to 85%) and fade (to 50%) as they move away from the centre.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
            } else {
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float horizontalMargin = page.getWidth() * (1 - scale) / 2;
                float verticalMargin = page.getHeight() * (1 - scale) / 2;
                // Pulls the shrunk page towards the centre so the gap between pages stays small.
                if (position < 0)
                    page.setTranslationX(horizontalMargin - verticalMargin / 2);
                else
                    page.setTranslationX(-horizontalMargin + verticalMargin / 2);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            }
        }
    }

    /**
     * Pages cross-fade in place: the pager's scroll is cancelled and only the alpha changes.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages one or more widths away are left off screen, so they cannot catch touches.
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
                page.setTranslationX(0);
            } else {
                page.setAlpha(1 - Math.abs(position));
                page.setTranslationX(page.getWidth() * -position);
            }
        }
    }
}
