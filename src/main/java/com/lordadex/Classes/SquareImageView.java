/*
 * Makes a shape-masked image view always square, with its height driven by its width. onMeasure
 * keeps the width the base class measured and reuses it as the height, whatever height the layout
 * requests.
 */
package com.lordadex.Classes;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

public class SquareImageView extends PorterShapeImageView {

    public SquareImageView(Context context) {
        super(context);

    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a base measurement of 300 by 120 becomes 300 by 300.
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
