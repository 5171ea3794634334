/*
 * Adapts a mixed list of section header strings and Arrival entries into rows of a RecyclerView,
 * every row inflated from one layout that holds both a header and an arrival block.
 * onBindViewHolder picks the kind by the element's type and hides the other block. Each arrival's
 * line icon comes from the route planner chosen by the static StationInfoFragment.activeMap, so
 * that map must be set before rows are bound. Arrival and departure times arrive in seconds and
 * are shown as whole minutes.
 */
package app.linestatus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.transit.data.RoutePlannerHolder;
import app.ui.screens.StationInfoFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.Utils;

public class ArrivalBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers fill this list directly, in display order; only String and Arrival elements produce
     * visible content.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public final Context context;

    public ArrivalBoardAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ?  items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(position >= 0 && position < items.size()){

            // The cast holds because onCreateViewHolder returns an ArrivalViewHolder for every
            // view type.
            ArrivalViewHolder arrivalViewHolder = (ArrivalViewHolder) holder;

            if(items.get(position) instanceof  String){
                String header = ((String) items.get(position));

                // Rows are recycled between headers and arrivals, so both blocks must have their
                // visibility set on every bind.
                arrivalViewHolder.mainLayout.setVisibility(View.GONE);
                arrivalViewHolder.header.setVisibility(View.VISIBLE);
                arrivalViewHolder.header.setText(header);

            }

            else if(items.get(position) instanceof  Arrival){
                Arrival arrival = ((Arrival) items.get(position));

                if(arrival != null){

                    arrivalViewHolder.header.setVisibility(View.GONE);
                    arrivalViewHolder.mainLayout.setVisibility(View.VISIBLE);

                    // The line code is resolved against the planner for the currently active map,
                    // which is static state shared with StationInfoFragment.
                    Line line = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).findLineByCode(arrival.getLine());

                    Drawable icon = Utils.getLineIcon(line);
                    arrivalViewHolder.lineIcon.setImageDrawable(icon);

                    arrivalViewHolder.lineStop.setText(arrival.getDepartingToStop());
                    arrivalViewHolder.status.setText(arrival.getStatus());

                    // A value of -2 means no time is known, so the ETA is preferred, then the ETD,
                    // then blank text. Integer division truncates: 125 seconds gives 2 and the
                    // "mins" string, 60 gives 1 and "min", and only exactly 0 gives "due", so 30
                    // seconds shows 0 with "mins".
                    if(arrival.getEta() != -2) {
                        int etaMins = arrival.getEta() / 60;

                        String dueText = etaMins == 1? context.getResources().getString(R.string.min) : context.getResources().getString(R.string.mins);

                        dueText = arrival.getEta() == 0 ?  context.getResources().getString(R.string.due) :etaMins + " "+ dueText;

                        arrivalViewHolder.time.setText(dueText);


                    }

                    else if(arrival.getEtd() != -2){
                        int etdMins = arrival.getEtd() / 60;

                        String dueText = etdMins == 1? context.getResources().getString(R.string.min) : context.getResources().getString(R.string.mins);

                        dueText = arrival.getEtd() == 0 ?  context.getResources().getString(R.string.due) : etdMins + " " +dueText;

                        arrivalViewHolder.time.setText(dueText);

                    }

                    else arrivalViewHolder.time.setText("");

                    // The scheduled text replaces the status set above, so this step must come
                    // after it.
                    if (arrival.isScheduled()) {
                        arrivalViewHolder.scheduledIcon.setImageDrawable(context.getDrawable(R.drawable.scheduled_icon));
                        arrivalViewHolder.scheduledIcon.setVisibility(View.VISIBLE);
                        arrivalViewHolder.status.setText(context.getResources().getString(R.string.scheduled));
                    } else
                        arrivalViewHolder.scheduledIcon.setVisibility(View.GONE);

                    // The fallback is written first so that a recycled row never keeps a previous
                    // train's location when this arrival has an empty one.
                    arrivalViewHolder.currentLocation.setText("Train location unknown");
                    if (!arrival.getCurrentLocation().equals("")) {

                        arrivalViewHolder.currentLocation.setText(arrival.getCurrentLocation());
                    }
                    }
                }
            }
        }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.arrival_board_item_layout, parent, false);
        return new ArrivalViewHolder(v);
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets text, images and
     * visibility.
     */
    public class ArrivalViewHolder extends RecyclerView.ViewHolder {

        public final TextView header;
        public final RelativeLayout mainLayout;
        public final ImageView lineIcon;
        public final TextView lineStop;
        public final TextView currentLocation;
        public final TextView status;
        public final ImageView scheduledIcon;
        public final TextView time;


        public ArrivalViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.arrival_header_layout);
            mainLayout = itemView.findViewById(R.id.arrival_main_layout);
            lineIcon = itemView.findViewById(R.id.arrival_line_icon);
            lineStop = itemView.findViewById(R.id.arrival_line_stop);
            currentLocation =  itemView.findViewById(R.id.arrival_current_location);
            status =  itemView.findViewById(R.id.arrival_status);
            scheduledIcon =  itemView.findViewById(R.id.arrival_scheduled_icon);
            time =  itemView.findViewById(R.id.arrival_time);
        }
    }
}
