/*
 * A LinearLayout fixed to horizontal in both constructors. Orientation is set after super, so it
 * overrides any orientation given in XML attributes.
 */
package com.selvevik.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row that the free app items are added to.
 */
public class FreeInstallContainer extends LinearLayout {

    public FreeInstallContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FreeInstallContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
