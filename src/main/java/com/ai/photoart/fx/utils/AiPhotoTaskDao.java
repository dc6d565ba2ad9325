/*
 * Changes a view's visibility with a 200 ms vertical slide. Showing starts a hidden view one full
 * height below its place and slides it up to 0. Hiding slides a visible view down by its height
 * and applies the new visibility only when the slide ends.
 */
package com.ai.photoart.fx.utils;

import android.view.View;

/**
 * Shows and hides the editor's tool panels by sliding them in from and out to the bottom.
 */
public final class AiPhotoTaskDao {

    private static final long DURATION = 200L;

    private AiPhotoTaskDao() {
    }

    public static void setVisibilityAnimated(View view, int visibility) {
        // Cancelling first drops a pending hide's end action, so a hide followed quickly by a show
        // doesn't leave the view gone.
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            // Only a hidden view is pushed down first. A view that is already visible, possibly
            // mid-slide, slides up from where it is.
            if (view.getVisibility() != View.VISIBLE) {
                view.setTranslationY(view.getHeight());
                view.setVisibility(View.VISIBLE);
            }
            view.animate().translationY(0f).setDuration(DURATION).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().translationY(view.getHeight()).setDuration(DURATION)
                    .withEndAction(() -> view.setVisibility(visibility)).start();
        } else {
            // Already not visible: the change (for example INVISIBLE to GONE) is applied at once,
            // with no animation.
            view.setVisibility(visibility);
        }
    }
}
