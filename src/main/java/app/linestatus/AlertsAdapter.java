/*
 * Binds each FacilityAlert in the adapter's list to a row inflated from the alerts item layout.
 * The row's seven text views are cached in a holder stored as the view's tag, so recycled rows
 * skip the lookups. The title joins a localized issue label, the 1-based row number and the alert
 * type with its first letter upper-cased. The other fields are copied straight into their views,
 * and the planned flag becomes a localized yes or no.
 */
package app.linestatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

import app.data.FacilityAlert;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

public class AlertsAdapter extends ArrayAdapter<FacilityAlert> {

    /**
     * Field initializers run after the super constructor returns, so getContext() already holds
     * the constructor's context here.
     */
    public final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Holds one row's views so a recycled row is rebound without repeated findViewById calls.
     */
    public static class AlertViewHolder {
        public TextView title;
        public TextView affects;
        public TextView affectedLines;
        public TextView starts;
        public TextView finish;
        public TextView type;
        public TextView planned;
    }
    public AlertsAdapter(Context context, int textViewResourceId, ArrayList<FacilityAlert> objects) {
        super(context, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AlertViewHolder holder;

        // A recycled view with no tag is inflated again like a missing view, so the cast on the
        // else branch is reached only with a tagged view.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with a null parent, so the list's layout parameters are not applied to the
            // row's root.
            convertView = inflater.inflate(R.layout.ee_alerts_item_layout, null);
            holder = new AlertViewHolder();

            holder.title = convertView.findViewById(R.id.ee_alert_title);
            holder.affects = convertView.findViewById(R.id.ee_alert_affects);
            holder.affectedLines = convertView.findViewById(R.id.ee_alert_affected_lines);
            holder.starts = convertView.findViewById(R.id.ee_alert_starts);
            holder.finish = convertView.findViewById(R.id.ee_alert_finish);
            holder.type = convertView.findViewById(R.id.ee_alert_type);
            holder.planned = convertView.findViewById(R.id.ee_alert_planned);

            convertView.setTag(holder);
        }
        else {
            holder = (AlertViewHolder) convertView.getTag();
        }

        FacilityAlert alert = getItem(position);

        if (alert != null) {
            // Deal with the title.
            String title = alert.type;

            if (title != null) {
                // Only the first character is upper-cased, e.g. type "delay" at position 2 gives
                // the label followed by " 3: Delay"; a one-character type is upper-cased whole.
                if (title.length() > 1) {
                    title = SubwayApplication.getAppContext().getResources().getString(R.string.ee_alert_issue) + " " + (position + 1) + ": " + title.substring(0, 1).toUpperCase(Locale.US) + title.substring(1);
                    holder.title.setText(title);
                } else {
                    title = SubwayApplication.getAppContext().getResources().getString(R.string.ee_alert_issue) + " " + (position + 1) + ": " + title.toUpperCase(Locale.US);
                    holder.title.setText(title);
                }
            } else {
                // Clearing matters because a recycled row would otherwise keep the previous
                // alert's title.
                holder.title.setText(null);
            }

            holder.affects.setText(alert.affects);
            holder.affectedLines.setText(alert.affectedLines);
            holder.starts.setText(alert.starts);
            holder.finish.setText(alert.finishes);
            holder.type.setText(alert.reason);
            // The yes and no strings come from the application context's resources, not from the
            // adapter's context.
            holder.planned.setText(alert.planned ? SubwayApplication.getAppContext().getResources().getString(R.string.yes) : SubwayApplication.getAppContext().getResources().getString(R.string.no));
        }

        return convertView;
    }
}
