/*
 * Draws a promotional banner: a lock icon, then an arrow icon, then a blue line of resource text,
 * all outlined by a grey path with a pointed right end. Every size comes from dp constants
 * converted once at class load. getTextBounds measures the text with the shared paint, and
 * getContentWidth adds both bitmap widths and a margin to that width. onMeasure and onDraw both
 * use getContentWidth, so the measured width and the outline's point line up. onDraw changes the
 * shared paint's style and colour on each pass and resets them at its start.
 */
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
import uk.co.teldera.isubway.utils.Utils;

public class PromoBannerView extends View {
    public static final float arrowLength;
    public static final float arrowTipInset;
    public static final float bannerHeight;
    public static final float rowHeight;
    public static final float strokeMargin;
    public static final float textSize;
    /**
     * Field initializers run after super(context) returns, so getContext() is already available
     * for decoding these bitmaps.
     */
    public final Bitmap arrowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tube_exits_arrow_small);
    public final Paint paint = new Paint();
    public final Path path = new Path();
    public final Bitmap lockBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tube_exits_lock_small);

    static {
        arrowLength = Utils.convertDpToPixel(32.0f);
        strokeMargin = Utils.convertDpToPixel(1.0f);
        rowHeight = Utils.convertDpToPixel(22.0f);
        arrowTipInset = Utils.convertDpToPixel(8.0f);
        textSize = Utils.convertDpToPixel(17.0f);
        bannerHeight = Utils.convertDpToPixel(28.0f);
    }

    public PromoBannerView(Context context) {
        super(context);
        // The text size must be set here as well as in onDraw, because onMeasure measures the text
        // through getContentWidth before the first draw.
        this.paint.setTextSize(textSize);
    }

    public final Rect getTextBounds() {
        String text = getResources().getString(R.string.tube_exits_promotional_text);
        Rect rect = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public final int getContentWidth() {
        Rect textBounds = getTextBounds();
        // Sums the text, lock and arrow widths plus arrowLength / 1.5 and truncates; a 200px text
        // with a 30px lock, a 20px arrow and a 48px arrowLength gives 200 + 30 + 20 + 32 = 282.
        return (int) (((double) (textBounds.width() + this.lockBitmap.getWidth() + this.arrowBitmap.getWidth())) + (((double) arrowLength) / 1.5d));
    }

    @Override
    public void onDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(textSize);
        this.paint.setColor(Color.rgb(59, 113, 255));
        Rect textBounds = getTextBounds();
        // Only textBounds.top is halved, with integer division; with a bannerHeight of 42, a top
        // of -18 and a bottom of 5, the value is 5 - (-9) = 14, so the baseline is 42 - 14 + 2 =
        // 30.
        int baseline = (int) ((bannerHeight - ((float) (textBounds.bottom - textBounds.top / 2))) + 2.0f);
        // Both bitmaps sit with their bottoms on the baseline, starting two stroke margins in; the
        // arrow follows directly after the lock.
        canvas.drawBitmap(this.lockBitmap, strokeMargin * 2.0f, (float) (baseline - this.lockBitmap.getHeight()), this.paint);
        canvas.drawBitmap(this.arrowBitmap, strokeMargin * 2.0f + ((float) this.lockBitmap.getWidth()), (float) (baseline - this.arrowBitmap.getHeight()), this.paint);
        // The text starts after both icons plus four stroke margins, and its baseline is the same
        // one the icons rest on.
        canvas.drawText(getResources().getString(R.string.tube_exits_promotional_text), (strokeMargin * 4.0f) + ((float) this.lockBitmap.getWidth()) + ((float) this.arrowBitmap.getWidth()), (float) baseline, this.paint);
        this.paint.setColor(Color.GRAY);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f);
        int contentWidth = getContentWidth();
        this.path.reset();
        // Centres the outlined row inside the banner height; with a 42px banner and a 33px row,
        // top is (42 - 33) / 2 = 4.5, truncated to 4, and each vertex adds 1 more.
        int top = (int) ((bannerHeight - rowHeight) / 2.0f);
        this.path.moveTo(0.0f, (float) (top + 1));
        // The top edge stops arrowTipInset short of contentWidth, the point sits at mid-row on
        // contentWidth, and the bottom edge comes back to x = 0.
        this.path.lineTo(((float) contentWidth) - arrowTipInset, (float) (top + 1));
        this.path.lineTo((float) contentWidth, ((float) (top + 1)) + (rowHeight / 2.0f));
        this.path.lineTo(((float) contentWidth) - arrowTipInset, ((float) (top + 1)) + rowHeight);
        this.path.lineTo(0.0f, ((float) (top + 1)) + rowHeight);
        this.path.lineTo(0.0f, (float) (top + 1));
        this.path.close();
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the MeasureSpec mode: UNSPECIFIED keeps the content width, AT_MOST caps it
        // (a 282px content width under AT_MOST 250 gives 250 and cuts off the right end), and
        // EXACTLY takes the parent's size. Height treats bannerHeight the same way.
        int contentWidth = getContentWidth();
        int height = (int) bannerHeight;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = contentWidth;
        if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(contentWidth, widthSize);
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
