package com.dradedor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns against the device's rotation, so it stays upright while the activity
 * keeps one orientation.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private static final long ANIMATION_DURATION = 300; // ms

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        animate().cancel();
        if (animation) {
            animate().rotation(-degree).setDuration(ANIMATION_DURATION);
        } else {
            setRotation(-degree);
        }
    }
}
