package uk.co.teldera.isubway.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import uk.co.teldera.barcelonametro.R;

/**
 * A round toggle with a short label (a day of the week): filled when selected, a ring when not.
 * A press goes to its {@link OnPressListener}, which decides whether it becomes selected.
 */
public class CircleButton extends TextView implements View.OnClickListener {

    public interface OnPressListener {
        void onPress(CircleButton button);
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String stringId;
    public OnPressListener onPressListener;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    /** The button's name (e.g. the day it stands for). */
    public void setId(String id) {
        stringId = id;
    }

    public void setOnPressListener(OnPressListener listener) {
        onPressListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onPressListener != null) {
            onPressListener.onPress(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.WHITE : getContext().getColor(R.color.circle_button_unselected));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        paint.setStyle(isSelected() ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getContext().getColor(isSelected() ? R.color.circle_button_selected : R.color.circle_button_unselected));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        super.onDraw(canvas);
    }
}
