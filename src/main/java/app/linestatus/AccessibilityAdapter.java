/*
 * Fills each row of a station accessibility list from a StationDetails item, and reuses inflated
 * rows through a ViewHolder kept in the row's tag. getView first writes the platform and
 * direction. It then builds a line label with one dot per line code, coloured by matching against
 * the visible lines of the planner chosen by StationInfoFragment.activeMap. Next it fills the four
 * rating texts and icons and the detail values. The item's expanded flag chooses between the
 * detail panel and the compact icon strip, and a final measurement decides whether the icon strip
 * is vertically centred.
 */
package app.linestatus;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Locale;

import app.transit.data.RoutePlannerHolder;
import app.data.StationDetails;
import app.ui.screens.StationInfoFragment;
import app.network.servertest.AppLog;

import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Requires a Context that is an Activity, because getView casts it to reach the layout inflater.
 */
public class AccessibilityAdapter extends ArrayAdapter<StationDetails> {

    public AccessibilityAdapter(Context context, int textViewResourceId, ArrayList<StationDetails> objects) {
        super(context, textViewResourceId, objects);
    }

    // up to the first three letters, as line codes shorter than three letters ("L1") are compared whole
    public static String firstLetters(String text) {
        String trimmed = text.trim();
        return trimmed.substring(0, Math.min(3, trimmed.length())).toLowerCase(Locale.UK);
    }

    /**
     * Holds every child view that getView writes. The views are found once when a row is inflated
     * and are then read back from the row's tag, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public class ViewHolder {
            public TextView platformNumber;
            public TextView platformDirection;
            public TextView lineName;
            public TextView onFootStatus;
            public TextView luggageStatus;
            public TextView buggieStatus;
            public TextView wheelchairStatus;
            public ImageView onFootSmallStatus;
            public ImageView luggageSmallStatus;
            public ImageView buggySmallStatus;
            public ImageView wheelchairSmallStatus;
            public ImageView onFootStatusIcon;
            public ImageView luggageStatusIcon;
            public ImageView buggyStatusIcon;
            public ImageView wheelchairStatusIcon ;
            public ImageView accRightArrow;
            public TextView accessException;
            public TextView stairsInfoText;
            public TextView escalatorResult;

          public TextView stepInfoResult;
            public TextView gapInfoResult;
            public TextView groundLevelResult;
            public TextView emergencyResult;
            public TextView timeToPlatformResult;

            public CardView gapInfoCard;
            public LinearLayout iconList;
            public RelativeLayout gapBetweenRow;
            public RelativeLayout stepUpRow;
            public RelativeLayout emergencyRow;
            public RelativeLayout stairsRow;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            // A null convertView means no recycled row is available. Otherwise the holder stored
            // by setTag on first inflation is read back, so every row passed back in must have
            // been created by this branch.
            if (convertView == null) {

                convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.accessibility_list_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.platformNumber = convertView.findViewById(R.id.platformNumber);
                mViewHolder.platformDirection = convertView.findViewById(R.id.platformDirection);
                mViewHolder.lineName = convertView.findViewById(R.id.lineName);
                mViewHolder.onFootStatus = convertView.findViewById(R.id.on_foot_status);
                mViewHolder.luggageStatus = convertView.findViewById(R.id.luggage_status);
                mViewHolder.buggieStatus = convertView.findViewById(R.id.buggie_status);
                mViewHolder.wheelchairStatus = convertView.findViewById(R.id.wheelchair_status);
                mViewHolder.onFootSmallStatus = convertView.findViewById(R.id.on_foot_small_status);
                mViewHolder.luggageSmallStatus = convertView.findViewById(R.id.luggage_small_status);
                mViewHolder.buggySmallStatus = convertView.findViewById(R.id.buggy_small_status);
                mViewHolder.wheelchairSmallStatus = convertView.findViewById(R.id.wheelchair_small_status);
                mViewHolder.onFootStatusIcon = convertView.findViewById(R.id.on_foot_status_icon_large);
                mViewHolder.luggageStatusIcon = convertView.findViewById(R.id.luggage_status_icon_large);
                mViewHolder.buggyStatusIcon = convertView.findViewById(R.id.buggy_status_icon_large);
                mViewHolder.wheelchairStatusIcon = convertView.findViewById(R.id.wheelchair_status_icon_large);
                mViewHolder.accRightArrow = convertView.findViewById(R.id.acc_right_arrow);
                mViewHolder.accessException = convertView.findViewById(R.id.access_exception);
                mViewHolder.stairsInfoText = convertView.findViewById(R.id.stairs_info_text);
                mViewHolder.escalatorResult = convertView.findViewById(R.id.escalator_result);
                mViewHolder.stepInfoResult = convertView.findViewById(R.id.step_info_result);
                mViewHolder.gapInfoResult = convertView.findViewById(R.id.gap_info_result);
                mViewHolder.groundLevelResult = convertView.findViewById(R.id.ground_level_result);
                mViewHolder.emergencyResult = convertView.findViewById(R.id.emergency_result);
                mViewHolder.timeToPlatformResult = convertView.findViewById(R.id.time_to_platform_result);
                mViewHolder.gapBetweenRow = convertView.findViewById(R.id.gap_between_row);
                mViewHolder.stepUpRow = convertView.findViewById(R.id.step_up_row);
                mViewHolder.gapInfoCard = convertView.findViewById(R.id.gap_info_card);
                mViewHolder.emergencyRow = convertView.findViewById(R.id.emergency_row);
                mViewHolder.stairsRow = convertView.findViewById(R.id.steps_row);
                mViewHolder.iconList = convertView.findViewById(R.id.icon_list);

                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            StationDetails station = getItem(position);

            if (station != null) {
                // The platform label is the localised prefix, a space, then the platform value.
                String platformName = getContext().getString(R.string.acc_platform) + " " + station.platform;
                mViewHolder.platformNumber.setText(platformName);
                mViewHolder.platformDirection.setText(station.direction);
            }

            // Cleared first because the labels below are appended; without this a recycled row
            // would keep the previous station's line labels in front of the new ones.
            mViewHolder.lineName.setText("");
            boolean match = false;

            /* Build the line name text: one coloured dot per line code, coloured with the
             * line whose name or code shares the first three letters with it. */

            ArrayList<Line> lineList = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getVisibleLines();

            // Codes are split on commas and trimmed only for display, while matching trims through
            // firstLetters. Example: "L1, L3" yields the labels for L1 and L3.
            String[] lineCodes = station.lines.split(",");

            // For each code, the first visible line whose code or name agrees with it under
            // firstLetters is taken, and later lines are not checked once one matches.
            for (String code : lineCodes) {
                Line line = null;

                for (Line l : lineList) {
                    match = false;

                    // A null code or name throws inside firstLetters. The catch prints the trace
                    // and leaves match false, so that line is skipped and the search goes on.
                    try {
                        if (firstLetters(l.code).equals(firstLetters(code)) ||
                                firstLetters(l.name).equals(firstLetters(code))) {
                            match = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (match) {
                        line = l;
                        break;
                    }
                }

                // The label is a filled dot, the trimmed code and a trailing space, so consecutive
                // labels stay apart when appended. Example: code " L2" becomes "● L2 ".
                SpannableString lineLabel = new SpannableString("\u25CF " + code.trim() + " ");

                if (line != null){
                    // The span covers index 0 to 1, so it colours only the dot; the code text
                    // keeps the view's own colour.
                    lineLabel.setSpan(new ForegroundColorSpan(line.colour), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    // With no match the label is still appended with an uncoloured dot, and the
                    // names of all visible lines are logged as the candidates that were tried.
                    AppLog.debug("Accessibility Adapter","No line match for " + code + ". Possible matches:");

                    for (Line candidate : lineList) {
                        AppLog.debug("Accessibility Adapter", candidate.name);
                    }
                }
                mViewHolder.lineName.append(lineLabel);
            }

            // Each of the four ratings feeds three lookups on StationDetails: a text, a small icon
            // for the compact strip and a large icon for the detail panel.
            mViewHolder.onFootStatus.setText(station.getAccessibilityText(station.footRating));
            mViewHolder.luggageStatus.setText(station.getAccessibilityText(station.luggageRating));
            mViewHolder.buggieStatus.setText(station.getAccessibilityText(station.buggyRating));
            mViewHolder.wheelchairStatus.setText(station.getAccessibilityText(station.wheelchairRating));
            mViewHolder.onFootSmallStatus.setImageResource(station.getSmallIcon(station.footRating));
            mViewHolder.onFootStatusIcon.setImageResource(station.getIcon(station.footRating));
            mViewHolder.luggageSmallStatus.setImageResource(station.getSmallIcon(station.luggageRating));
            mViewHolder.luggageStatusIcon.setImageResource(station.getIcon(station.luggageRating));
            mViewHolder.buggySmallStatus.setImageResource(station.getSmallIcon(station.buggyRating));
            mViewHolder.buggyStatusIcon.setImageResource(station.getIcon(station.buggyRating));
            mViewHolder.wheelchairSmallStatus.setImageResource(station.getSmallIcon(station.wheelchairRating));
            mViewHolder.wheelchairStatusIcon.setImageResource(station.getIcon(station.wheelchairRating));
            mViewHolder.accessException.setText(station.accessException);
            mViewHolder.stairsInfoText.setText(station.stairsInfo);
            mViewHolder.escalatorResult.setText(station.platformsWithoutEscalators);
            // Gap values are shown as the raw value followed directly by the localised millimetre
            // unit, with no space between them.
            mViewHolder.stepInfoResult.setText(station.gapUp + getContext().getString(R.string.millimetres));
            mViewHolder.gapInfoResult.setText(station.gap + getContext().getString(R.string.millimetres));
            mViewHolder.groundLevelResult.setText(station.groundLevel);
            mViewHolder.emergencyResult.setText(station.stairsCount);
            String arrivalFromPlatform = (station.timeToPlatform + " " + getContext().getResources().getString(R.string.mins));
            mViewHolder.timeToPlatformResult.setText(arrivalFromPlatform);

            // Looked up on every bind rather than kept in the ViewHolder.
            View detailLay = convertView.findViewById(R.id.accessibility_detail_container);

            mViewHolder.accRightArrow.setColorFilter(getContext().getColor(R.color.line_status_cell_disclosure));

            // Expanded rows show the detail panel and hide the compact icon strip; collapsed rows
            // do the reverse. The arrow icon points up or down to match.
            if (station.expanded) {
                detailLay.setVisibility(View.VISIBLE);
                mViewHolder.iconList.setVisibility(View.GONE);
                mViewHolder.accRightArrow.setImageResource(R.drawable.acc_up);
                // a recycled row may have hidden these
                mViewHolder.accessException.setVisibility(View.VISIBLE);
                mViewHolder.gapBetweenRow.setVisibility(View.VISIBLE);
                mViewHolder.stepUpRow.setVisibility(View.VISIBLE);
                mViewHolder.gapInfoCard.setVisibility(View.VISIBLE);
                mViewHolder.emergencyRow.setVisibility(View.VISIBLE);
                mViewHolder.stairsRow.setVisibility(View.VISIBLE);
                // Each optional row is hidden when StationJsonParser.isBlankValue judges its
                // source value blank.
                if(StationJsonParser.isBlankValue(station.accessException)){
                    mViewHolder.accessException.setVisibility(View.GONE);
                }

                if(StationJsonParser.isBlankValue(station.gap)){
                    mViewHolder.gapBetweenRow.setVisibility(View.GONE);
                }

                if(StationJsonParser.isBlankValue(station.gapUp)){
                    mViewHolder.stepUpRow.setVisibility(View.GONE);
                }

                // The gap card is hidden only when both of its rows, gap and step-up, are hidden,
                // so the card never shows with no content.
                if (mViewHolder.gapBetweenRow.getVisibility() == View.GONE && mViewHolder.stepUpRow.getVisibility() == View.GONE) {
                    mViewHolder.gapInfoCard.setVisibility(View.GONE);
                }

                if(StationJsonParser.isBlankValue(station.stairsCount)){
                    mViewHolder.emergencyRow.setVisibility(View.GONE);
                }

                if(StationJsonParser.isBlankValue(station.stairsInfo)){
                    mViewHolder.stairsRow.setVisibility(View.GONE);
                }
            }

            else {
                detailLay.setVisibility(View.GONE);
                mViewHolder.iconList.setVisibility(View.VISIBLE);
                mViewHolder.accRightArrow.setImageResource(R.drawable.acc_down);
                // accessException is made visible in the collapsed state as well.
                mViewHolder.accessException.setVisibility(View.VISIBLE);
            }

            // A MeasureSpec value of 0 is UNSPECIFIED, so each view reports the width its current
            // text wants, whatever the row width. The line labels must be filled before this step
            // so that their measured width is current.
            mViewHolder.lineName.measure(0, 0);
            mViewHolder.platformDirection.measure(0, 0);
            mViewHolder.platformNumber.measure(0, 0);
            int leftWidth = mViewHolder.lineName.getMeasuredWidth();

            int rightWidth = mViewHolder.platformDirection.getMeasuredWidth();
            rightWidth += mViewHolder.platformNumber.getMeasuredWidth();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.iconList.getLayoutParams();

            // When the line labels are wider than direction and platform number together, addRule
            // with 0 removes vertical centring from the icon strip and it gets a 10 px top margin.
            // Otherwise addRule with -1, RelativeLayout.TRUE, centres it. Example: labels 300 px
            // wide against 120 + 150 = 270 px take the first branch.
            if (leftWidth > rightWidth) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.topMargin = 10;
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            }

            // Setting the params again makes the layout apply the changed rules.
            mViewHolder.iconList.setLayoutParams(layoutParams);

            return convertView;
        }
}
