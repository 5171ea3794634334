/* Stands in for the EasingInterpolator library (com.daasuu:EasingInterpolator, not in the registry): its easing curves. */
package com.daasuu.ei;

public enum Ease {
    BACK_OUT
}
