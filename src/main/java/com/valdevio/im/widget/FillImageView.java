package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A picture that fills the width it is given and takes the height that keeps the source
 * picture's proportions. Until both source sizes are known, or while its width is not
 * MATCH_PARENT, it measures as a plain ImageView.
 */
public class FillImageView extends ImageView {

    private int sourceWidth = 0;
    private int sourceHeight = 0;

    public FillImageView(Context context) {
        super(context);
    }

    public FillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
        requestLayout();
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (sourceWidth > 0 && sourceHeight > 0 && lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example a 400x300 source in a 1000px wide cell is 750px high.
            setMeasuredDimension(width, (int) ((long) width * sourceHeight / sourceWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
