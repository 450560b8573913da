/*
 * Draws the letters A to Z and "#" as a vertical strip of equal rows, and turns a touch position
 * into the letter of its row. A press or slide reports each newly touched letter once to the
 * listener and shows it in the optional text view. Lifting or cancelling clears the highlight and
 * hides that view. The highlighted row is held in choose: onTouchEvent sets it and onDraw colours
 * it blue.
 */
package com.valdevio.im.widget.sideBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index strip. Touching or sliding over a letter reports it and shows it large in
 * the tips text while the finger is down.
 */
public class SideBar extends View {

    /**
     * Holds 27 entries, and a row's index in this array is the index used both for drawing and for
     * touch hits.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textView;
    /**
     * -1 means no row is highlighted; otherwise it is the index into LETTERS of the row under the
     * finger.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a 540 px tall strip gives 540 / 27 = 20 px rows, and any remainder
        // pixels stay empty at the bottom.
        int singleHeight = getHeight() / LETTERS.length;
        // Uses 80% of the row height or of the width, whichever is smaller, so a 20 px row in a
        // wide strip gets 16 px text.
        paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            // The baseline sits at the bottom of row i minus the descent, so descenders stay
            // inside that row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch height fraction to a row index. For example, y = 100 in a 540 px strip
        // gives 100 / 540 * 27 = 5.0, which is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Covers down and move. The letter is reported only when the row changes, so
                // sliding within one row does not repeat it, and positions off the strip are
                // ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Redraws after every event and returns true so the view keeps getting the rest of the
        // gesture.
        invalidate();
        return true;
    }
}
