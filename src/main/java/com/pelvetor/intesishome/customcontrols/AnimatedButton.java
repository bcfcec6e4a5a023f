package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the control widgets: a word with an optional image above it. It shrinks a little while
 * pressed and grows back when released. Being no ImageView, setAlpha(1) or setAlpha(0) is the view
 * alpha, as for setAlpha(0.4f).
 */
public class AnimatedButton extends Button {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long ANIMATION_MS = 100;

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(ANIMATION_MS);
    }

    /**
     * Shows the image above the button's word.
     */
    public void setImageResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
