/*
 * Builds and starts view animations: it inflates an animator resource onto a target, fades a
 * view's alpha in or out, and collapses or expands a view's height. Collapsing runs a fade-out and
 * then a height shrink, and leaves the view GONE. Expanding grows the height and then fades the
 * view in. The fade helpers return AnimatorSets that have not been started, so the resize methods
 * can chain them with playSequentially.
 */
package com.pridelio.maddj.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;

public class SimpleAnimUtils {
    private static final String TAG = LogUtils.makeLogTag(SimpleAnimUtils.class);

    /**
     * Inflates the resource, points it at target, attaches the optional listener and starts it at
     * once; the resource's root has to be a set, since the result is cast to AnimatorSet before
     * the target is applied.
     */
    public static void applyAnimation(Context context, int animation, Object target, @Nullable AnimatorListenerAdapter listener) {
        Animator animator = AnimatorInflater.loadAnimator(context, animation);
        ((AnimatorSet)animator).setTarget(target);
        if(listener != null){
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void collapseView(Context context, final View view, int heightDp){
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to whole pixels by truncation, e.g. 48dp at density 2.75 gives 132.0, which
        // becomes 132px.
        final int dpToPx = (int)(heightDp*density);
        final int initialHeight = view.getHeight();
        // Nothing runs when the current pixel height already equals the target.
        if(initialHeight != dpToPx){
            int targetHeight = dpToPx;
            ValueAnimator scaleHeightAnim = ValueAnimator.ofInt(initialHeight, targetHeight);
            scaleHeightAnim.setDuration(250);
            scaleHeightAnim.addUpdateListener(animator -> {
                // Each frame writes the interpolated height into the layout params, and
                // requestLayout makes the new height take effect on screen.
                view.getLayoutParams().height = (int)animator.getAnimatedValue();
                view.requestLayout();
            });
            scaleHeightAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The view is hidden only after the height animation ends, so it keeps its
                    // space while it shrinks.
                    view.setVisibility(View.GONE);
                }
            });
            AnimatorSet fadeOutAnim = fadeOut(view, false);
            AnimatorSet fadeOutThenHeightAnim = new AnimatorSet();
            // The fade plays to the end before the height starts to change.
            fadeOutThenHeightAnim.playSequentially(fadeOutAnim, scaleHeightAnim);
            fadeOutThenHeightAnim.start();
        }
    }

    public static void expandView(Context context, final View view, int heightDp){
        float density = context.getResources().getDisplayMetrics().density;
        final int dpToPx = (int)(heightDp*density);
        final int initialHeight = view.getHeight();
        if(initialHeight != dpToPx){
            int targetHeight = dpToPx;
            // The height animates from 0, not from the view's current height, up to the target.
            ValueAnimator scaleHeight = ValueAnimator.ofInt(0, targetHeight);
            scaleHeight.setDuration(250);
            scaleHeight.addUpdateListener(animator -> {
                view.getLayoutParams().height = (int)animator.getAnimatedValue();
                view.requestLayout();
            });
            AnimatorSet fadeInAnim = fadeIn(view);
            AnimatorSet heightThenFadeInAnim = new AnimatorSet();
            // The height grows fully before the fade-in begins.
            heightThenFadeInAnim.playSequentially(scaleHeight, fadeInAnim);
            heightThenFadeInAnim.start();
        }
    }

    public static AnimatorSet fadeIn(View view){
        // The view is made VISIBLE first, or a GONE or INVISIBLE view would not show the fade.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            // On API 18 and up, starting another ObjectAnimator on the same target and property
            // cancels this one, so fades that overlap do not fight.
            alphaAnim.setAutoCancel(true);
        }
        AnimatorSet as = new AnimatorSet();
        as.play(alphaAnim);
        return as;
    }

    public static AnimatorSet fadeOut(View view, final boolean isGone){
        // Alpha is reset to fully opaque so the fade always starts from 1.
        view.setAlpha(1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            alphaAnim.setAutoCancel(true);
        }
        AnimatorSet as = new AnimatorSet();
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When isGone is false, the view stays at alpha 0 but keeps its layout space.
                if(isGone)
                    view.setVisibility(View.GONE);
            }
        });
        as.play(alphaAnim);
        return as;
    }
}
