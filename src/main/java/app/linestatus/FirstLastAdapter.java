/*
 * Renders one row per DaySchedule: the day name, a column of first departures, a column of last
 * departures and an optional note. A detail container is shown only when the item is expanded. The
 * public serviceState field, set by the caller, decides what the columns hold. On failure or while
 * requesting they hold only a status text, and on success they hold the item's ServiceTime
 * entries. Rows are recycled through a holder in the view tag, and both departure containers are
 * emptied before each refill. The row whose day name matches today's weekday in the default locale
 * is shown in bold.
 */
package app.linestatus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.data.DaySchedule;
import app.data.ServiceTime;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;

public class FirstLastAdapter extends ArrayAdapter<DaySchedule> {
    /**
     * Must be set before rows are bound; switching on a null enum value throws
     * NullPointerException.
     */
    public HttpRequest.RequestState serviceState;

    /**
     * Caches the day label, both departure containers and the note of one row.
     */
    public class FirstLastViewHolder {
        public TextView dayLabel;
        public LinearLayout firstDepartures;
        public LinearLayout lastDepartures;
        public TextView note;
    }

    public FirstLastAdapter(Context context, int textViewResourceId, ArrayList<DaySchedule> objects) {
        super(context, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        FirstLastViewHolder holder;

        View rowView = convertView;
        if (convertView == null) {
            // The cast requires the adapter to be built with an Activity context, or it throws
            // ClassCastException.
            LayoutInflater liInflater = ((Activity) getContext()).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the list's layout parameters
            // without adding the row to the list.
            rowView = liInflater.inflate(R.layout.first_last_list_item , parent, false);

            holder = new FirstLastViewHolder();
            holder.dayLabel = rowView.findViewById(R.id.first_last_day_of_week);
            holder.firstDepartures = rowView.findViewById(R.id.first_departure_layout);
            holder.lastDepartures = rowView.findViewById(R.id.last_departure_layout);
            holder.note = rowView.findViewById(R.id.first_last_note);

            rowView.setTag(holder);
        } else {
            // Relies on every recycled view having been inflated and tagged by the branch above.
            holder = (FirstLastViewHolder)convertView.getTag();
        }

        DaySchedule anItem = getItem(position);
        if (anItem != null) {
            holder.dayLabel.setText(anItem.dayName);

            // Matches against today's full weekday name in the default locale, e.g. "Monday" on a
            // Monday in English, so dayName must use the same form to be bolded. Both branches set
            // the typeface so a recycled row does not keep an old bold.
            if (anItem.dayName.equals(Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()))) {
                holder.dayLabel.setTypeface(null, Typeface.BOLD);
            } else {
                holder.dayLabel.setTypeface(null, Typeface.NORMAL);
            }

            String status = "";
            String statusNote = anItem.note;

            // Without clearing, a recycled row would add these time views after the previous
            // item's ones.
            holder.firstDepartures.removeAllViews();
            holder.lastDepartures.removeAllViews();

            // States without a case here leave status empty, so both columns stay blank.
            switch (serviceState) {
                case REQUEST_FAIL: {
                    status = getContext().getString(R.string.unavailable);
                    break;
                }
                case REQUESTING: {
                    status = getContext().getString(R.string.request_updating);
                    break;
                }
                case REQUEST_SUCCESS: {
                    for (ServiceTime aTime : anItem.firstDepartures) {
                        TextView timeView = new TextView(getContext());

                        timeView.setTextColor(getContext().getColor(R.color.text_on_background_colour));

                        // For all-day entries, the localized all-day text takes the time's slot in
                        // the same time_to_place format, next to the place.
                        if (aTime.allDay) {
                            timeView.setText(String.format(getContext().getString(R.string.time_to_place), getContext().getString(R.string.all_day_service), aTime.place));
                            timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        }
                        else {
                            timeView.setText(String.format(getContext().getString(R.string.time_to_place), aTime.time, aTime.place));
                            timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        }

                        holder.firstDepartures.addView(timeView);
                    }

                    // Filled the same way as the first-departure column, but from lastDepartures.
                    for (ServiceTime aTime : anItem.lastDepartures) {
                        TextView timeView = new TextView(getContext());

                        timeView.setTextColor(getContext().getColor(R.color.text_on_background_colour));

                        if (aTime.allDay) {
                            timeView.setText(String.format(getContext().getString(R.string.time_to_place), getContext().getString(R.string.all_day_service), aTime.place));
                            timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        }
                        else {
                            timeView.setText(String.format(getContext().getString(R.string.time_to_place), aTime.time, aTime.place));
                            timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        }

                        holder.lastDepartures.addView(timeView);
                    }


                    // A successful request with both lists empty still shows a no-information
                    // status in each column.
                    if (anItem.firstDepartures.size() == 0 && anItem.lastDepartures.size() == 0) {
                        status = getContext().getString(R.string.no_information_available);
                    }

                    break;
                }
            }

            // Two separate TextViews are built because one view can have only one parent.
            if (status.length() > 0) {
                TextView timeView = new TextView(getContext());
                timeView.setText(status);

                timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                timeView.setTextColor(getContext().getResources().getColor(R.color.text_on_background_colour));

                holder.firstDepartures.addView(timeView);

                // Also add to this holder...
                timeView = new TextView(getContext());
                timeView.setText(status);

                timeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                timeView.setTextColor(getContext().getResources().getColor(R.color.text_on_background_colour));

                holder.lastDepartures.addView(timeView);
            }

            // A null or empty note is hidden with GONE so it takes no space in the row.
            if (statusNote != null && statusNote.length() > 0) {
                holder.note.setVisibility(View.VISIBLE);
                holder.note.setText(statusNote);
            } else {
                holder.note.setVisibility(View.GONE);
            }

            // Looked up on every bind rather than cached in the holder; setting it each time keeps
            // a recycled row in step with its item's expanded flag.
            rowView.findViewById(R.id.first_last_detail_container).setVisibility(anItem.expanded ? View.VISIBLE : View.GONE);
        }

        return rowView;
    }
}
