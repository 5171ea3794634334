/*
 * Binds arrival board line groups to RecyclerView rows, where each row shows the group's line
 * icons and a localised service status. onCreateViewHolder inflates a row into a SelectViewHolder.
 * onBindViewHolder rebuilds the icon strip from the item's groupCode and codes, maps the status
 * phrase to a string, colour and icon, and attaches a click listener that carries the adapter and
 * the item. The public items list is read on every bind and every count.
 */
package app.linestatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.transit.data.RoutePlannerHolder;
import app.data.ArrivalLine;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.Utils;

public class ArrivalBoardSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SelectionListener listener;
    public ArrayList<ArrivalLine> items = new ArrayList<>();
    public final Context context;

    public ArrivalBoardSelectAdapter(SelectionListener listener, Context context){
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null items list counts as empty.
        return items != null ?  items.size() : 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Out-of-range positions and null items leave the holder as it was.
        if(position >= 0 && position < items.size()){
            SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
            ArrivalLine arrivalLine = items.get(position);

            if(arrivalLine  != null){
                // Icons are added as new child views on every bind, so a recycled holder must be
                // emptied first or its old icons would stay.
                if (selectViewHolder.lineIconContainer.getChildCount() > 0) {
                    selectViewHolder.lineIconContainer.removeAllViews();
                }

                // The last dash-separated part of groupCode is read as a string of characters, and
                // each character selects short line codes to show. Example: a groupCode ending
                // "-123" gives the characters 1, 2 and 3.
                String[] idParts = arrivalLine.groupCode.split("-");
                String lineSequence= idParts[idParts.length -1];
                char[] shortCodesChars = lineSequence.toCharArray();

                String lineString = arrivalLine.codes;
                String[] lineParts  = lineString.split(",");

                ArrayList<String> lineList = new ArrayList<>();
                Collections.addAll(lineList, lineParts);

                StringBuilder textCodes = new StringBuilder();
                // Each comma-separated entry of codes keeps only its part after the last dash, "H"
                // is replaced by "S", and the results are joined again with commas. Example:
                // "X-1,X-H" becomes "1,S".
                for (int i = 0 ; i < lineList.size(); i++){
                    String[] lineIDs = lineList.get(i).split("-");
                    String idString = lineIDs[lineIDs.length - 1];
                    if (idString.equals("H")) {
                        textCodes.append("S");
                    } else {
                        textCodes.append(idString);
                    }
                    if (i != (lineList.size()-1)) {
                        textCodes.append(",");
                    }
                }

                String[] elements = textCodes.toString().split(",");
                ArrayList<String> sortList = new ArrayList<>(Arrays.asList(elements));
                // Sorting uses String order, so "10" comes before "2", and icons appear in this
                // order.
                Collections.sort(sortList);
                ArrayList<String> doneLines = new ArrayList<>();

               // A code gets an icon when it contains any character of the group's sequence, and
               // doneLines keeps each code to one icon even when several characters match. "S" is
               // looked up as line "H", which undoes the earlier renaming. Reaching a code equal
               // to "si", in any case, stops all further icons.
               outerloop2:
                for (String code: sortList ) {
                    for (char aChar : shortCodesChars){
                        if (code.contains(String.valueOf(aChar))) {
                            if(!doneLines.contains(code)){
                                doneLines.add(code);
                                Line currentLine;
                                if (code.equals("S")){
                                    currentLine = RoutePlannerHolder.getFirstPlanner().findLineByCode("H");
                                } else {
                                    currentLine = RoutePlannerHolder.getFirstPlanner().findLineByCode(code);
                                }
                                ImageView lineLogo = new ImageView(SubwayApplication.getAppContext());
                                // A right padding of 10 px spaces the icons apart in the
                                // horizontal container.
                                lineLogo.setPadding(0, 0, 10, 0);
                                lineLogo.setImageDrawable(Utils.getLineIcon(currentLine));
                                selectViewHolder.lineIconContainer.addView(lineLogo);
                                if(code.equalsIgnoreCase("si"))
                                    break outerloop2;
                            }

                        }
                    }
                }

                String statusText = "";
                String statusContent = arrivalLine.status;

                // Status phrases are compared ignoring case, and an unlisted phrase leaves
                // statusText empty. Any status other than "good service" is drawn in the issues
                // colour.
                if (statusContent != null){
                    if (statusContent.equalsIgnoreCase("good service")) { statusText = context.getResources().getString(R.string.good_service);}
                    if (statusContent.equalsIgnoreCase("planned work")) { statusText = context.getResources().getString(R.string.planned_work);}
                    if (statusContent.equalsIgnoreCase("service change")) { statusText = context.getResources().getString(R.string.service_change);}
                    if (statusContent.equalsIgnoreCase("delays")) { statusText = context.getResources().getString(R.string.delays);}
                    if (statusContent.equalsIgnoreCase("slow speeds")) { statusText = context.getResources().getString(R.string.slow_speeds);}
                    if (statusContent.equalsIgnoreCase("express to local")) { statusText = context.getResources().getString(R.string.express_local);}
                    if (statusContent.equalsIgnoreCase("local to express")) { statusText = context.getResources().getString(R.string.local_express);}
                    if (statusContent.equalsIgnoreCase("essential service")) { statusText = context.getResources().getString(R.string.essential_service);}
                    if (statusContent.equalsIgnoreCase("no scheduled service")) { statusText = context.getResources().getString(R.string.no_scheduled_service);}

                    selectViewHolder.statusText.setText(statusText);

                    if (!statusContent.equalsIgnoreCase("good service")) {
                        int color = context.getResources().getColor(R.color.issues_text);
                        selectViewHolder.statusText.setTextColor(color);
                    } else {
                        selectViewHolder.statusText.setTextColor(context.getColor(R.color.text_on_background_colour));
                    }

                    // The ok icon is chosen only when status is exactly "Good Service", case
                    // included; every other value shows the notice icon.
                    selectViewHolder.statusIcon.setImageDrawable(
                            arrivalLine.status.equals("Good Service")
                                    ? context.getDrawable(R.drawable.unexpandable_ok)
                                    : context.getDrawable(R.drawable.unexpandable_notice)
                    );

                }
                // A new listener is set on each bind, so a recycled row reports the item it now
                // shows rather than the one bound before.
                selectViewHolder.itemView.setOnClickListener(new ArrivalBoardClickListener(this, arrivalLine));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.arrival_board_select_item_layout, parent, false);
        return new SelectViewHolder(v);
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout lineIconContainer;
        public final TextView statusText;
        public final ImageView statusIcon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            lineIconContainer = itemView.findViewById(R.id.arrival_line_icon);
            statusText = itemView.findViewById(R.id.arrival_status_text);
            statusIcon = itemView.findViewById(R.id.arrival_status_icon);

        }
    }

    public interface SelectionListener{

    }
}
