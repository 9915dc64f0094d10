// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), which no
// registry here serves: only the option names; the stand-in chart draws without animating.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
