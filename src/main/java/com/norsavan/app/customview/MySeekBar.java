/*
 * Seek bar that draws a title string just above its thumb and moves it along with the thumb. The
 * constructor fixes the range at 0 to 100 and sets up the text paint. It also raises the top
 * padding to leave room for the title. setmTitleText stores the text and redraws.
 */
package com.norsavan.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.norsavan.app.R;

public class MySeekBar extends SeekBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTitleText = "";

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        paint.setColor(getResources().getColor(R.color.common_light_color));
        // 14sp in pixels, e.g. 28 px at scaledDensity 2, which raises the top padding by 42 px.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Room above the track for the title.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (paint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
    }

    public void setmTitleText(String text) {
        mTitleText = text;
        invalidate();
    }

    public void repaint() {
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect thumb = getThumb().getBounds();
        // Thumb bounds are relative to the padded track, so paddingLeft minus thumbOffset moves
        // them into view coordinates. The clamp to [half, width − half] keeps the text whole, e.g.
        // half 20 in a 300 px view allows 20 to 280.
        float half = paint.measureText(mTitleText) / 2;
        // Centred on the thumb, kept inside the view.
        float x = Math.max(half, Math.min(getWidth() - half, getPaddingLeft() - getThumbOffset() + thumb.exactCenterX()));
        // The baseline sits the descent plus 4 px above the thumb's top.
        canvas.drawText(mTitleText, x, getPaddingTop() + thumb.top - paint.descent() - 4, paint);
    }
}
