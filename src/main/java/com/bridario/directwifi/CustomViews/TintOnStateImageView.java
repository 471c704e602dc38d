package com.bridario.directwifi.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bridario.directwifi.R;

/**
 * Simple class for changing the image color according to the selected state
 */

public class TintOnStateImageView extends AppCompatImageView {
    private ColorStateList mColorStateList;

    /**
     * This constructor reads no XML attributes, so mColorStateList stays null and the view never
     * applies a tint.
     */
    public TintOnStateImageView(Context context) {
        super(context);
    }

    public TintOnStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context, attrs, 0);
    }

    public TintOnStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context, attrs, defStyle);
    }

    /**
     * Get the properties from xml settings
     */
    private void initialise(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TintOnStateImageView, defStyle, 0);
        // The result is null when the attribute is unset.
        mColorStateList = ta.getColorStateList(R.styleable.TintOnStateImageView_tintColorStateList);
        ta.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful has one colour for every state, so it is never applied here.
        if (mColorStateList != null && mColorStateList.isStateful()) {
            updateTintColor();
        }
    }

    /**
     * Update the color according to the selected state of the color
     */
    private void updateTintColor() {
        // nav_drawer_item_icon_normal is used when no entry in the list matches the current
        // drawable state.
        int color = mColorStateList.getColorForState(getDrawableState(),
                ContextCompat.getColor(getContext(), R.color.nav_drawer_item_icon_normal));
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape stays and only
        // the colour changes.
        super.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
