/*
 * Renders a list of lines as rounded badges, coloured by each line and labelled with its name,
 * laid out by this LinearLayout.
 */
package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.Utils;

/**
 * The lines serving a station: one badge in the line's colour with its name.
 */
public class LineCoverageView extends LinearLayout {

    public LineCoverageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineData(ArrayList<Line> lines) {
        // Removing the old badges first makes each call replace the row rather than extend it.
        removeAllViews();
        // One 4dp unit sets the corner radius, padding and gap.
        int padding = (int) Utils.convertDpToPixel(4);
        for (Line line : lines) {
            TextView badge = new TextView(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(line.colour);
            background.setCornerRadius(padding);
            badge.setBackground(background);
            badge.setTextColor(0xFFFFFFFF);
            badge.setGravity(Gravity.CENTER);
            // Horizontal padding is twice the unit, 8dp against 4dp top and bottom.
            badge.setPadding(padding * 2, padding, padding * 2, padding);
            badge.setText(line.name);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every badge, the last included, keeps a 4dp gap at its end.
            params.setMarginEnd(padding);
            addView(badge, params);
        }
    }
}
