package com.valdevio.im.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdevio.im.dataFramework.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel: the selected title in the middle, its neighbours above and below, smaller and
 * fainter. Dragging moves the wheel; it is circular, so moving past an item rotates the list
 * (the first item goes to the end, or the last to the front) and the middle index stays the same.
 */
public class PickerView extends View {

    /** Distance between two rows, in multiples of the smallest text size. */
    private static final float SPACING_RATE = 2.8f;

    private List<MenuItem> data = new ArrayList<MenuItem>();
    private int currentSelected = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize;
    private float minTextSize;
    private float moveLen = 0;
    private float lastDownY;
    private ValueAnimator backAnimator;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    /**
     * The list is rotated in place while the wheel moves.
     */
    public void setData(List<MenuItem> data) {
        this.data = data;
        currentSelected = data.size() / 2;
        invalidate();
    }

    public void setSelected(int index) {
        currentSelected = index;
        invalidate();
    }

    public MenuItem getSelect() {
        return data.get(currentSelected);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxTextSize = h / 7f;
        minTextSize = maxTextSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        drawText(canvas, 0);
        for (int i = 1; currentSelected - i >= 0; i++) {
            drawText(canvas, -i);
        }
        for (int i = 1; currentSelected + i < data.size(); i++) {
            drawText(canvas, i);
        }
    }

    /**
     * Draws the item at the given distance from the middle one; size and opacity fall off with
     * the distance from the centre line.
     */
    private void drawText(Canvas canvas, int offset) {
        float d = minTextSize * SPACING_RATE * offset + moveLen;
        float scale = parabola(getHeight() / 4f, d);
        if (scale <= 0) {
            return;
        }
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) (175 * scale + 80));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getHeight() / 2f + d - (fm.bottom + fm.top) / 2f;
        canvas.drawText(data.get(currentSelected + offset).getTitle(), getWidth() / 2f, baseline, paint);
    }

    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                float spacing = minTextSize * SPACING_RATE;
                while (moveLen > spacing / 2 && !data.isEmpty()) {
                    // Moved down by half a row: the item above comes to the middle.
                    data.add(0, data.remove(data.size() - 1));
                    moveLen -= spacing;
                }
                while (moveLen < -spacing / 2 && !data.isEmpty()) {
                    data.add(data.remove(0));
                    moveLen += spacing;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                backAnimator = ValueAnimator.ofFloat(moveLen, 0);
                backAnimator.setDuration(150);
                backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        moveLen = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                backAnimator.start();
                break;
        }
        return true;
    }
}
