/*
 * Builds its whole layout in code, a weighted slide container above a button bar, and keeps one
 * index, position, as the only navigation state. Each setter and each move changes that state and
 * then calls updateViews, which rebuilds the shown slide and picks the button icons and visibility
 * from position, skipEnabled and finishEnabled. Slides and settings can be given before onCreate,
 * because updateViews does nothing until the root layout exists and onCreate draws them once it
 * does. Moves ask the policy through canGoForward and canGoBackward, which also notify the
 * listeners when a move is refused.
 */
package com.zenneto.lib.materialintro.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenneto.lib.materialintro.slide.Slide;
import com.zenneto.lib.materialintro.util.CheatSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its slides one at a time with back, next and finish buttons. Every move asks the
 * NavigationPolicy with the position of the slide being left; a refused move is reported to every
 * OnNavigationBlockedListener. Finishing ends with RESULT_OK, the back key with RESULT_CANCELED.
 */
public class IntroActivity extends Activity {

    private List<Slide> slides = new ArrayList<Slide>();
    /**
     * Index into slides of the slide on screen. It stays 0 while the list is empty, and nextSlide,
     * previousSlide and skipSlides keep it within 0..size-1 otherwise.
     */
    private int position = 0;

    private boolean skipEnabled = true;
    private boolean finishEnabled = true;

    /**
     * Null allows every move, and then no listener is ever called.
     */
    private NavigationPolicy navigationPolicy = null;
    private List<OnNavigationBlockedListener> navigationBlockedListeners = new ArrayList<OnNavigationBlockedListener>();

    private LinearLayout rootLayout;
    private FrameLayout slideContainer;
    private ImageButton buttonBack;
    private ImageButton buttonNext;
    private ImageButton buttonFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        slideContainer = new FrameLayout(this);
        // Height 0 with weight 1 gives the container all the height that the button bar leaves.
        rootLayout.addView(slideContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBack = createButton(android.R.drawable.ic_media_previous, "Back");
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first slide the same button skips, when skipping is enabled.
                if (position == 0 && skipEnabled) {
                    skipSlides();
                } else {
                    previousSlide();
                }
            }
        });
        buttonBar.addView(buttonBack);

        // An empty view with weight 1 takes the free width, pushing next and finish to the right
        // end of the bar while back stays at the left.
        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));

        // Next and finish both move forward; on the last slide that finishes the intro.
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        };
        buttonNext = createButton(android.R.drawable.ic_media_next, "Next");
        buttonNext.setOnClickListener(forward);
        buttonBar.addView(buttonNext);

        buttonFinish = createButton(android.R.drawable.checkbox_on_background, "Finish");
        buttonFinish.setOnClickListener(forward);
        buttonBar.addView(buttonFinish);

        setContentView(rootLayout);
        // Draws the slides added before this point, since the earlier updateViews calls returned
        // at once.
        updateViews();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Each setter redraws at once, so the first button turns into skip, or finish hides, on the
     * slide now shown.
     */
    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
        updateViews();
    }

    public void setFinishEnabled(boolean finishEnabled) {
        this.finishEnabled = finishEnabled;
        updateViews();
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        updateViews();
    }

    public Slide getSlide(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return slides.get(position);
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
        // Duplicates are kept, so a listener added twice is called twice for each refused move.
        navigationBlockedListeners.add(listener);
    }

    public void setNavigationPolicy(NavigationPolicy navigationPolicy) {
        this.navigationPolicy = navigationPolicy;
    }

    /**
     * Moves to the next slide; on the last slide it finishes the intro when finishing is enabled.
     */
    public void nextSlide() {
        // With one slide size-1 is 0, so the first slide is also the last and next finishes at
        // once. With no slides, 0 >= -1 also counts as last.
        boolean isLastSlide = position >= slides.size() - 1;
        // Checked before the policy, so a disabled finish neither asks the policy nor notifies the
        // listeners.
        if (isLastSlide && !finishEnabled) {
            return;
        }
        if (!canGoForward(position)) {
            return;
        }

        if (isLastSlide) {
            setResult(RESULT_OK);
            finish();
        } else {
            position++;
            updateViews();
        }
    }

    private void previousSlide() {
        // The policy gets the position being left, for example 2 when going from slide 2 to slide
        // 1.
        if (position <= 0 || !canGoBackward(position)) {
            return;
        }

        position--;
        updateViews();
    }

    /**
     * Goes forward slide by slide up to the last one, stopping where a move is refused.
     */
    private void skipSlides() {
        // Each step asks the policy about the current position. With 4 slides and a policy
        // refusing forward from 2, position goes 0, 1, 2 and stops, and the listeners hear of
        // position 2 once. It stops on the last slide and never finishes the intro.
        while (position < slides.size() - 1 && canGoForward(position)) {
            position++;
        }
        // One redraw after the loop, so the slides passed over are never built.
        updateViews();
    }

    private boolean canGoForward(int position) {
        if (navigationPolicy == null || navigationPolicy.canGoForward(position)) {
            return true;
        }
        // The listeners run in the order they were added, before false is returned.
        for (OnNavigationBlockedListener listener : navigationBlockedListeners) {
            listener.onNavigationBlocked(position, OnNavigationBlockedListener.DIRECTION_FORWARD);
        }
        return false;
    }

    private boolean canGoBackward(int position) {
        if (navigationPolicy == null || navigationPolicy.canGoBackward(position)) {
            return true;
        }
        for (OnNavigationBlockedListener listener : navigationBlockedListeners) {
            listener.onNavigationBlocked(position, OnNavigationBlockedListener.DIRECTION_BACKWARD);
        }
        return false;
    }

    private ImageButton createButton(int iconResId, CharSequence hint) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconResId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription(hint);
        // The long-press hint is read from the content description.
        CheatSheet.setup(button);
        return button;
    }

    /**
     * Shows the current slide on its colours and the buttons that fit its position.
     */
    private void updateViews() {
        // onCreate has not run yet, so there are no views to update.
        if (rootLayout == null) {
            return;
        }

        // createView makes a new view on every call, and the old view is dropped here.
        slideContainer.removeAllViews();
        // Guards the empty list, where position 0 has no slide but the buttons are still set
        // below.
        if (position < slides.size()) {
            Slide slide = slides.get(position);
            slideContainer.addView(slide.createView(this));

            // 0 means no colour, so the previous slide's background stays on.
            if (slide.getBackground() != 0) {
                rootLayout.setBackgroundColor(getResources().getColor(slide.getBackground()));
            }
            // Window.setStatusBarColor exists from API 21, so older devices keep their status bar
            // colour.
            if (slide.getBackgroundDark() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(slide.getBackgroundDark()));
            }
        }

        boolean isLastSlide = position >= slides.size() - 1;

        if (position == 0) {
            // On the first slide this button is skip. It turns invisible, keeping its space, when
            // skipping is off or the first slide is also the last.
            buttonBack.setVisibility(skipEnabled && !isLastSlide ? View.VISIBLE : View.INVISIBLE);
            buttonBack.setImageResource(android.R.drawable.ic_media_ff);
            buttonBack.setContentDescription("Skip");
        } else {
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setImageResource(android.R.drawable.ic_media_previous);
            buttonBack.setContentDescription("Back");
        }

        // GONE rather than INVISIBLE, so the finish button takes next's place at the end of the
        // bar.
        buttonNext.setVisibility(isLastSlide ? View.GONE : View.VISIBLE);
        buttonFinish.setVisibility(isLastSlide && finishEnabled ? View.VISIBLE : View.GONE);
    }
}
