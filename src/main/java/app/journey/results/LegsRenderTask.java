/*
 * Fills a route summary row with a header title and a strip of leg icons joined by arrows. The
 * strip is capped at the adapter's maxLegIcons, with an ellipsis when legs are cut. A cached
 * search uses its notice as the title; otherwise the title is the first leg's departure time and
 * the last leg's arrival time.
 */
package app.journey.results;

import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;

/**
 * This render task populates the leg ui.
 */
public class LegsRenderTask implements Runnable
{
	public LegsRenderTask(RouteSummaryAdapter adapter,
			RouteSummaryAdapter.RouteViewHolder holder, RouteSearchState state)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.journey = state;
	}

	@Override
	public void run()
	{
		String journeyHeaderTitle;

		// Only an empty strip is filled, so running the task again on a recycled or already filled
		// row adds no duplicate icons.
		if(holder.lineIcons.getChildCount() == 0)
		{
			if (journey.cached)
			{
				journeyHeaderTitle = journey.notice;
	
				// With 5 legs and maxLegIcons 3 this gives leg, arrow, leg, arrow, leg, arrow,
				// then the ellipsis below. The arrow after the third leg is added because that leg
				// is not the last one.
				for (int i = 0; i < journey.legs.size(); i++)
				{
					//Only populate the route summary view with the maximum number of fitting legs
					if (i < adapter.maxLegIcons)
					{
						RouteSummaryAdapter.addLegIcon(adapter, journey.legs.get(i), holder);
						if (i < journey.legs.size() - 1)
							RouteSummaryAdapter.addArrow(adapter, holder);
					}
				}
				
				if (journey.legs.size() > adapter.maxLegIcons)
				{
					RouteSummaryAdapter.addEllipsis(adapter, holder);
				}
			}
			else
			{
				// Needs at least one leg here, because an empty list throws.
				Date originDepartureTime = journey.legs.get(0).departureTime;
				ArrayList<RouteResultLeg> legs	= journey.legs;
				Date destinationArrivalTime = legs.get(legs.size() - 1).arrivalTime;
	
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
				String originDepartureString = sdf.format(originDepartureTime);
				String destinationArrivalString = sdf.format(destinationArrivalTime);
	
				journeyHeaderTitle = "<strong>" + originDepartureString + "</strong> " + adapter.context.getString(R.string.to) + " <strong>" + destinationArrivalString + "</strong>";
	
				for (int i = 0; i < journey.legs.size(); i++)
				{
					//Only populate the route summary view with the maximum number of fitting legs
					if (i < adapter.maxLegIcons)
					{
						RouteSummaryAdapter.addLegIcon(adapter, journey.legs.get(i), holder);
						
						if (i < journey.legs.size() - 1)
							RouteSummaryAdapter.addArrow(adapter, holder);
					}
				}
				
				if (journey.legs.size() > adapter.maxLegIcons)
				{
					RouteSummaryAdapter.addEllipsis(adapter, holder);
				}
			}
	
			holder.titleText.setText(Html.fromHtml(journeyHeaderTitle));
		}
	}

	public final RouteSummaryAdapter.RouteViewHolder holder;
 	public final RouteSummaryAdapter adapter;
	public final RouteSearchState journey;
}
