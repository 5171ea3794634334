/*
 * Measures the leg-icon strip once after layout and stores in the adapter its width and how many
 * leg icons fit. Each icon slot is counted as one arrow drawable plus 32 dp.
 */
package app.journey.results;

import android.view.View;
import android.view.ViewTreeObserver;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public final class ArrowWidthLayoutListener
	implements ViewTreeObserver.OnGlobalLayoutListener
{
	public void onGlobalLayout()
	{
		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		adapter.iconsWidth = view.getWidth();
		int availableWidth = adapter.iconsWidth - (int) Utils.convertDpToPixel((float)8);
		int legPadding = (int) Utils.convertDpToPixel((float)32);
		@SuppressWarnings("deprecation")
		int delta = adapter.context.getResources().getDrawable(R.drawable.arrow_right).getIntrinsicWidth();
		delta = delta + legPadding;
		// Integer division floors, so 284 px of free space and an 88 px slot give 3 icons.
		adapter.maxLegIcons = availableWidth / delta;
	}

	public ArrowWidthLayoutListener(RouteSummaryAdapter padapter, View pview)
	{
		adapter = padapter;
		view = pview;
	}

	public final RouteSummaryAdapter adapter;
	public final View view;
}
