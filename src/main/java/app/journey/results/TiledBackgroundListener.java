/*
 * Redraws a line row's segment image on each layout change and reloads the asset every time.
 * RouteItemAdapter attaches it and supplies the context used to open assets.
 */
package app.journey.results;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * OnLayoutChangeListener that reads the stripe asset, tiles it vertically into
 * a bitmap of the view's size and sets it as the image of the view.
 */
public class TiledBackgroundListener implements View.OnLayoutChangeListener
{
	public TiledBackgroundListener(RouteItemAdapter adapter, String assetName,
			ImageView view)
	{
		this.adapter = adapter;
		this.assetName = assetName;
		this.view = view;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		try
		{
			InputStream i = adapter.getContext().getAssets().open(assetName);
			Bitmap stripeBitmap = BitmapFactory.decodeStream(i);
			i.close();

			// On TV density screens the stripe keeps that density; every other screen treats it as
			// high density.
			int densityDpi = view.getResources().getDisplayMetrics().densityDpi;
			if(densityDpi == DisplayMetrics.DENSITY_TV)
				stripeBitmap.setDensity(DisplayMetrics.DENSITY_TV);
			else
				stripeBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

			int width = right - left;
			int height = bottom - top;
			Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

			Canvas canvasDrawable = new Canvas(background);

			// Stripes start a third of the way across, so a 300 px wide view draws them at x
			// 100.5.
			int xStart = background.getWidth() / 3;
			int yStart = 0;

			// The loop is bounded by bottom, not height. With 40 px stripes and bottom 100, copies
			// are drawn at y 0, 40 and 80, and any part beyond the bitmap is clipped.
			while (yStart < bottom)
			{
				canvasDrawable.drawBitmap(stripeBitmap, xStart + 0.5f, yStart, new Paint());
				yStart += stripeBitmap.getHeight();
			}

			view.setImageBitmap(background);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final RouteItemAdapter adapter;
	public final String assetName;
	public final ImageView view;
}
