/*
 * Animator listener that switches the given views to hardware layers when the animation starts and
 * back to no layer when it ends or is cancelled.
 */
package ly.img.android.sdk.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Puts the views on a hardware layer while an animation runs.
 */
public class SetHardwareAnimatedViews implements Animator.AnimatorListener {
    private final View[] views;

    public SetHardwareAnimatedViews(View... views) {
        this.views = views;
    }

    private void setLayerType(int layerType) {
        for (View view : views) {
            view.setLayerType(layerType, null);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        setLayerType(View.LAYER_TYPE_HARDWARE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setLayerType(View.LAYER_TYPE_NONE);
    }

    /**
     * Cancel also resets the layer type, so a cancelled animation doesn't leave the views on a
     * hardware layer.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        setLayerType(View.LAYER_TYPE_NONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
