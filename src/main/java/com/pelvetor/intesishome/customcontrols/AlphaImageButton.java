package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that the screens dim with setAlpha (off or disabled state). It reports no
 * overlapping rendering, so a partly transparent one is drawn straight, without an off-screen
 * buffer.
 */
public class AlphaImageButton extends ImageButton {

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
