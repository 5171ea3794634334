package app.ui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.utils.Utils;

public class PromoBannerView extends View {
    public static final float arrowLength;
    public static final float arrowTipInset;
    public static final float bannerHeight;
    public static final float rowHeight;
    public static final float strokeMargin;
    public static final float textSize;
    public final Bitmap arrowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tube_exits_arrow_small);
    public final Paint paint = new Paint();
    public final Path path = new Path();
    public final Bitmap lockBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tube_exits_lock_small);

    static {
        float density = SubwayApplication.getAppContext().getResources().getDisplayMetrics().density;
        arrowLength = Utils.convertDpToPixel(32.0f);
        strokeMargin = Utils.convertDpToPixel(1.0f);
        rowHeight = Utils.convertDpToPixel(22.0f);
        arrowTipInset = Utils.convertDpToPixel(8.0f);
        textSize = Utils.convertDpToPixel(17.0f);
        bannerHeight = Utils.convertDpToPixel(28.0f);
    }

    public PromoBannerView(Context context) {
        super(context);
        this.paint.setTextSize(textSize);
    }

    public final Rect getTextBounds() {
        String string = getResources().getString(R.string.tube_exits_promotional_text);
        Rect rect = new Rect();
        this.paint.getTextBounds(string, 0, string.length(), rect);
        return rect;
    }

    public final int getContentWidth() {
        Rect textBounds = getTextBounds();
        return (int) (((double) (textBounds.width() + this.lockBitmap.getWidth() + this.arrowBitmap.getWidth())) + (((double) arrowLength) / 1.5d));
    }

    @Override
    public void onDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(textSize);
        this.paint.setColor(Color.rgb(59, 113, 255));
        Rect textBounds = getTextBounds();
        int i = (int) ((bannerHeight - ((float) (textBounds.bottom - textBounds.top / 2))) + 2.0f);
        canvas.drawBitmap(this.lockBitmap, strokeMargin * 2.0f, (float) (i - this.lockBitmap.getHeight()), this.paint);
        canvas.drawBitmap(this.arrowBitmap, strokeMargin * 2.0f + ((float) this.lockBitmap.getWidth()), (float) (i - this.arrowBitmap.getHeight()), this.paint);
        canvas.drawText(getResources().getString(R.string.tube_exits_promotional_text), (strokeMargin * 4.0f) + ((float) this.lockBitmap.getWidth()) + ((float) this.arrowBitmap.getWidth()), (float) i, this.paint);
        this.paint.setColor(Color.GRAY);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        Paint paint2 = this.paint;
        Float valueOf = Float.valueOf(2.0f);
        paint2.setStrokeWidth(valueOf.floatValue());
        float f = rowHeight;
        int contentWidth = getContentWidth();
        this.path.reset();
        int i2 = (int) ((bannerHeight - f) / 2.0f);
        this.path.moveTo(0.0f, (float) (i2 + 1));
        this.path.lineTo(((float) contentWidth) - arrowTipInset, (float) (i2 + 1));
        this.path.lineTo((float) contentWidth, ((float) (i2 + 1)) + (f / 2.0f));
        this.path.lineTo(((float) contentWidth) - arrowTipInset, ((float) (i2 + 1)) + f);
        this.path.lineTo(0.0f, ((float) (i2 + 1)) + f);
        this.path.lineTo(0.0f, (float) (i2 + 1));
        this.path.close();
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public void onMeasure(int i, int i2) {
        int contentWidth = getContentWidth();
        int i3 = (int) bannerHeight;
        int mode = View.MeasureSpec.getMode(i);
        int size = View.MeasureSpec.getSize(i);
        int mode2 = View.MeasureSpec.getMode(i2);
        int size2 = View.MeasureSpec.getSize(i2);
        int i4 = contentWidth;
        if (mode == View.MeasureSpec.AT_MOST) {
            i4 = Math.min(contentWidth, size);
        } else if (mode == View.MeasureSpec.EXACTLY) {
            i4 = size;
        }
        if (mode2 == View.MeasureSpec.EXACTLY) {
            i3 = size2;
        } else if (mode2 == View.MeasureSpec.AT_MOST) {
            i3 = Math.min(i3, size2);
        }
        setMeasuredDimension(i4, i3);
    }
}
