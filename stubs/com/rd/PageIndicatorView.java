/* Small working replacement for the PageIndicatorView library (com.romandanylyk:pageindicatorview, not in the registry): dots for a pager's pages. */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.RtlMode;

/**
 * Draws a row of same-sized dots, one per page, with the selected dot in its own colour; the
 * animation type, interactive animation, dynamic count and stroke width change nothing here,
 * unlike the library, which animates selection changes in the chosen style.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private float radius;
    private float padding;
    private float strokeWidth;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x80FFFFFF;
    private AnimationType animationType = AnimationType.NONE;
    private RtlMode rtlMode = RtlMode.Off;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 6 * density;
        padding = 8 * density;
    }

    public void setCount(int count) { this.count = count; requestLayout(); invalidate(); }
    public int getCount() { return count; }
    public void setSelected(int position) { selection = position; invalidate(); }
    public int getSelection() { return selection; }
    public void setAnimationType(AnimationType type) { animationType = type; }
    public void setRtlMode(RtlMode mode) { rtlMode = mode; }
    public void setInteractiveAnimation(boolean interactive) { }
    public void setDynamicCount(boolean dynamic) { }
    public void setRadius(float radius) { this.radius = radius; requestLayout(); }
    public void setPadding(float padding) { this.padding = padding; requestLayout(); }
    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }
    public void setSelectedColor(int color) { selectedColor = color; invalidate(); }
    public void setUnselectedColor(int color) { unselectedColor = color; invalidate(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * padding) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean rtl = rtlMode == RtlMode.On;
        for (int i = 0; i < count; i++) {
            int position = rtl ? count - 1 - i : i;
            paint.setColor(position == selection ? selectedColor : unselectedColor);
            float x = getPaddingLeft() + radius + i * (2 * radius + padding);
            canvas.drawCircle(x, getPaddingTop() + radius, radius, paint);
        }
    }
}
