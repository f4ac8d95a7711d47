/*
 * The values are stored in fields when build is called, so setters called on the builder
 * afterwards do not change a slide that was already built. createView builds a new vertical layout
 * on every call and adds only the parts that are set: a null text or a zero image resource is left
 * out. The background getters pass their resources on unchanged.
 */
package com.zenneto.lib.materialintro.slide;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A slide with a title, an image and a description, one under the other, built with Builder.
 */
public class SimpleSlide extends Slide {

    private CharSequence title;
    private CharSequence description;
    private int background;
    private int backgroundDark;
    private int image;

    /**
     * Private, so slides can be made only through Builder.build.
     */
    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        image = builder.image;
    }

    @Override
    public View createView(Context context) {
        // 24dp converted to pixels for this display, for example 72 px at a density of 3. It is
        // used for the outer padding, the gap under the title and the gap above the description.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // An ARGB colour with alpha 0xDE on black, so the title is darker than the
            // description's 0x8A.
            titleView.setTextColor(0xDE000000);
            titleView.setGravity(Gravity.CENTER);
            // Only bottom padding, so the gap sits between the title and whatever follows it.
            titleView.setPadding(0, 0, 0, padding);
            layout.addView(titleView);
        }

        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            // Keeps the image's aspect ratio when the view is resized.
            imageView.setAdjustViewBounds(true);
            layout.addView(imageView);
        }

        if (description != null) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionView.setTextColor(0x8A000000);
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setPadding(0, padding, 0, 0);
            layout.addView(descriptionView);
        }

        return layout;
    }

    @Override
    public int getBackground() {
        return background;
    }

    @Override
    public int getBackgroundDark() {
        return backgroundDark;
    }

    /**
     * Every field starts at null or 0, which createView and IntroActivity treat as not set. Each
     * setter returns the builder, so calls can be chained.
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence description;
        private int background;
        private int backgroundDark;
        private int image;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        /**
         * @param background A colour resource.
         */
        public Builder background(int background) {
            this.background = background;
            return this;
        }

        /**
         * @param backgroundDark A colour resource, for the status bar.
         */
        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        /**
         * @param image A drawable resource.
         */
        public Builder image(int image) {
            this.image = image;
            return this;
        }

        /**
         * Each call makes a new slide from the current values, so one builder can make several
         * slides.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
