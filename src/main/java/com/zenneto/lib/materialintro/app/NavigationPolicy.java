package com.zenneto.lib.materialintro.app;

/**
 * Both methods receive the index of the slide being left, the one whose conditions decide the
 * move. Returning false blocks that move.
 */
public interface NavigationPolicy {

    /**
     * This method is used to determine if navigating forward to the slide at the given position should
     * be allowed.
     *
     * @param position The index of the slide we are navigating forward from.
     * @return True if navigation should  be allowed, false otherwise.
     */
    public boolean canGoForward(int position);

    /**
     * This method is used to determine if navigating backward to the slide at the given position should
     * be allowed.
     *
     * @param position The index of the slide we are navigating back from.
     * @return True if navigation should  be allowed, false otherwise.
     */
    boolean canGoBackward(int position);
}
