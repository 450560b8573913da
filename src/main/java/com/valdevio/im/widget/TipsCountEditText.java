package com.valdevio.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valdevio.im.R;

/**
 * An input that accepts at most maxCount characters and shows "count/max" in its lower right
 * corner. A max count of 0 or below means no limit and no tip.
 */
public class TipsCountEditText extends EditText {

    private int maxCount = 0;
    private Paint tipsPaint;

    public TipsCountEditText(Context context) {
        super(context);
        init(null);
    }

    public TipsCountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TipsCountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipsPaint.setTextAlign(Paint.Align.RIGHT);
        tipsPaint.setTextSize(getTextSize() * 0.75f);
        tipsPaint.setColor(getCurrentHintTextColor());
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ekb_tipsCountEditText);
        setMaxCount(ta.getInt(R.styleable.ekb_tipsCountEditText_ekb_tipsMaxCount, 0));
        ta.recycle();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (maxCount > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        } else {
            setFilters(new InputFilter[0]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maxCount > 0) {
            String tips = getContext().getString(R.string.ekb_tips_input_max_count, length(), maxCount);
            // The canvas scrolls with the text, so the tip is placed against the visible area.
            canvas.drawText(tips, getScrollX() + getWidth() - getPaddingRight(),
                    getScrollY() + getHeight() - getPaddingBottom() - tipsPaint.descent(), tipsPaint);
        }
    }
}
