/*
 * Binds journey detail rows to list views and picks one of five layouts by each item's type. Types
 * 0, 1 and 2 are start, change and end rows with times; types 3 and 4 are line rows, and type 4
 * also shows a line image and can hold a promo banner. Row views are reused through a ViewHolder
 * kept in the view tag. Segment images come from assets and are cropped by type, or, for line
 * rows, tiled by TiledBackgroundListener after layout. The loading and liveEnabled flags decide
 * whether position 1 shows the banner and is the only clickable row.
 */
package app.journey.results;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import app.ui.screens.PromoBannerView;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

public class RouteItemAdapter extends ArrayAdapter<JourneyDetails>
{
	/**
	 * Caches the child views of a row. Only the fields found in that type's layout are set, and
	 * the rest stay null.
	 */
	public static class ViewHolder
	{
		public TextView description;
		public TextView detail;
		public TextView largeExitDescription;
		public TextView duration;
		public ImageView segmentImage;
		public ImageView lineImage;
		public ImageView stationExitImage;
		public View segmentImageSet;
		public LinearLayout exitContainer;
		public LinearLayout tubeExitLayout;
	}

	/**
	 * Field initialisers run after the super constructor, so getContext already returns the
	 * context passed in.
	 */
	public final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	public boolean loading;
	public boolean liveEnabled;

	public RouteItemAdapter(Context context, int layoutResourceId, ArrayList<JourneyDetails> list)
	{
		super(context, layoutResourceId, list);
	}

	@Override
	public int getItemViewType(int position)
	{
		return this.getItem(position).type;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover every value of JourneyDetails.type, since the list view expects view types
		// from 0 to this count minus one.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		View v = convertView;

		int type = getItemViewType(position);

		ViewHolder holder;

		// A recycled view without a tag is inflated afresh, just like a new one.
		if (v == null || v.getTag() == null)
		{
			holder = new ViewHolder();

			switch (type)
			{
				case 0:
					v = inflater.inflate(R.layout.route_item_start, null);
					holder.description = (TextView) v.findViewById(R.id.segmentDescription);
					holder.duration = (TextView) v.findViewById(R.id.segmentDuration);
					holder.detail = (TextView) v.findViewById(R.id.segmentDetail);
					break;
				case 1:
					v = inflater.inflate(R.layout.route_item_change, null);
					holder.description = (TextView) v.findViewById(R.id.segmentDescription);
					holder.duration = (TextView) v.findViewById(R.id.segmentDuration);
					break;
				case 2:
					v = inflater.inflate(R.layout.route_item_end, null);
					holder.description = (TextView) v.findViewById(R.id.segmentDescription);
					holder.duration = (TextView) v.findViewById(R.id.segmentDuration);
					holder.detail = (TextView) v.findViewById(R.id.segmentDetail);
					holder.stationExitImage = (ImageView) v.findViewById(R.id.station_exit_image);
					break;
				case 3:
				case 4:
					v = inflater.inflate(R.layout.route_item_line, null);
					holder.lineImage = (ImageView) v.findViewById(R.id.lineImage);
					holder.description = (TextView) v.findViewById(R.id.segmentDescription);
					holder.tubeExitLayout = (LinearLayout) v.findViewById(R.id.tubeExitLayout);
					holder.largeExitDescription = (TextView) v.findViewById(R.id.segmentLargeExitDescription);
					holder.exitContainer = (LinearLayout) v.findViewById(R.id.exitContainer);
					break;
				default :
					v = inflater.inflate(R.layout.route_item, null);
			}

			// Set for every type, because the later image code uses them for all rows that have a
			// segment image.
			holder.segmentImageSet = v.findViewById(R.id.segmentImageSet);
			holder.segmentImage = (ImageView) v.findViewById(R.id.segmentImage);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		JourneyDetails item = getItem(position);

		if (item != null)
		{

			try
			{
				if (item.segmentImage != null)
				{
					// Any failure opening or decoding an asset is caught below. That skips the
					// rest of the image setup but still binds the text.
					InputStream i = getContext().getAssets().open(item.segmentImage);
					Bitmap segmentImage = BitmapFactory.decodeStream(i);
					i.close();

					segmentImage.setDensity(DisplayMetrics.DENSITY_HIGH);

					switch (type)
					{
						case 0:
							// Keeps the lower three quarters of a start row's image, so a 40 px
							// high image is cut from y 10 with height 30.
							segmentImage = Bitmap.createBitmap(segmentImage, 0, (int) segmentImage.getHeight() / 4, segmentImage.getWidth(), segmentImage.getHeight() * 3 / 4);
							holder.segmentImage.setImageBitmap(segmentImage);
							break;
						case 1:
							holder.segmentImage.setImageBitmap(segmentImage);
							break;
						case 2:
							// Keeps the upper three quarters for an end row.
							segmentImage = Bitmap.createBitmap(segmentImage, 0, 0, segmentImage.getWidth(), segmentImage.getHeight() * 3 / 4);
							holder.segmentImage.setImageBitmap(segmentImage);
							holder.stationExitImage.setVisibility(View.GONE);
							break;
						case 4:
							String lineImageAsset = item.lineImage;
							i = getContext().getAssets().open(item.lineImage);
							Bitmap lineImage = BitmapFactory.decodeStream(i);
							i.close();
							lineImage.setDensity(DisplayMetrics.DENSITY_HIGH);
							holder.lineImage.setImageBitmap(lineImage);
							holder.lineImage.setVisibility(View.VISIBLE);
							// fall through: line header rows also get the tiled segment image
						case 3:
							// Line rows get their segment image tiled to the view's size by this
							// listener once the view is laid out; a listener is added on every
							// bind.
							holder.segmentImage.setVisibility(View.GONE);
							holder.segmentImage.addOnLayoutChangeListener(new TiledBackgroundListener(this, item.segmentImage, holder.segmentImage));
							holder.segmentImage.setVisibility(View.VISIBLE);
							break;
					}

					holder.segmentImageSet.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.segmentImageSet.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (holder.description != null && item.description != null)
			{
				holder.description.setText(item.description);
			}


			// Only the start, change and end layouts have a duration view, so other types would
			// hit a null here.
			if (item.type == 0 || item.type == 1 || item.type == 2)
			{
				holder.duration.setText(item.time);
			}

			if (item.type == 0 || item.type == 2)
			{
				// An empty detail clears the text but leaves visibility as the layout or a
				// previous bind set it.
				if(item.detail != null && item.detail.length() > 0)
				{
					holder.detail.setText(item.detail);
					holder.detail.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.detail.setText("");
				}
			}

			if (item.type == 4)
			{
				View exitLayout = null;
				// Cleared on every bind so a recycled line row does not keep another row's banner.
				holder.exitContainer.removeAllViews();
				if(liveEnabled && !loading && position == 1)
				{
					if (holder.exitContainer.getChildCount() == 0)
					{
						PromoBannerView subscribeButton = new PromoBannerView(SubwayApplication.getAppContext());
						exitLayout = subscribeButton;
						holder.tubeExitLayout.setVisibility(View.VISIBLE);
					}
				}
				
				if (exitLayout != null)
				{
					holder.tubeExitLayout.setVisibility(View.VISIBLE);
					holder.exitContainer.addView(exitLayout);
				}
			}
		}
		// Tagged on every call so the holder is found when the view is recycled.
		v.setTag(holder);
		return v;
	}



	@Override
	public boolean isEnabled(int position)
	{
		// Uses the same condition as the banner, so only that row can be clicked.
		return liveEnabled && !loading && position == 1 ? true : false;
	}
}
