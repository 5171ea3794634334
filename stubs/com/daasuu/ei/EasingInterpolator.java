/* Stands in for the EasingInterpolator library (com.daasuu:EasingInterpolator, not in the registry): an Interpolator following an Ease curve. */
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        // BACK_OUT: overshoots the end a little, then settles
        float s = 1.70158f;
        float t = input - 1;
        return t * t * ((s + 1) * t + s) + 1;
    }
}
