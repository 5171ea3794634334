/*
 * A view that draws one route segment as a black line with a white, black-rimmed circle at each
 * end and a label of the segment's destination station id beside its midpoint. The constructor
 * stores both ends relative to the top-left of the segment's bounding box, kept in xPos and yPos.
 * TileOverlay places the view from those, calls setZoomScale, then draws it. Every drawn size is
 * multiplied by zoomScale, which setZoomScale adjusts for the tile resolution of map 0.
 */
package app.map.route;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.data.ConfigManager;
import app.transit.data.RouteSegment;

import app.util.MessageBuilder;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.utils.Utils;

public class RouteSegmentView extends View {
    public static final float strokeWidth;
    public static final float nodeRadius;

    static {
        float density = SubwayApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Node radius of 1 dp and stroke width of 3 dp, converted to pixels once when the class
        // loads.
        nodeRadius = Utils.convertDpToPixel(1);
        strokeWidth = Utils.convertDpToPixel(3);
    }

    public final Paint paint = new Paint();

    public RouteSegment segment;
    public MapPoint start;
    public MapPoint end;
    public float zoomScale;

    public int xPos, yPos;

    public RouteSegmentView(Context context, RouteSegment segment) {
        super(context);

        this.segment = segment;

        MapPoint tempStart = segment.from;
        MapPoint tempEnd = segment.to;

        MapPoint fixedStart, fixedEnd;

        // the start is always the point with the smaller y
        if (tempStart.y > tempEnd.y) {
            fixedStart = tempEnd;
            fixedEnd = tempStart;
        } else {
            fixedStart = tempStart;
            fixedEnd = tempEnd;
        }

        // Top-left of the bounding box; a segment from (10,40) to (30,20) gives xPos 10, yPos 20,
        // and after the swap start (20,0) and end (0,20).
        float x = Math.min(segment.from.x, segment.to.x);
        float y = Math.min(segment.from.y, segment.to.y);

        xPos = (int) x;
        yPos = (int) y;

        this.start = new MapPoint(fixedStart.x - xPos, fixedStart.y - yPos);
        this.end = new MapPoint(fixedEnd.x - xPos, fixedEnd.y - yPos);

        // Starts at 1 so the segment draws at raw map size until setZoomScale runs.
        zoomScale = 1;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth * zoomScale);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(start.x * zoomScale, start.y * zoomScale, end.x * zoomScale, end.y * zoomScale, paint);

        // Circles are stroked black, then filled white at the same radius, leaving a black rim
        // around a white dot.
        canvas.drawCircle(start.x * zoomScale, start.y * zoomScale, nodeRadius * 2 * zoomScale, paint);
        canvas.drawCircle(end.x * zoomScale, end.y * zoomScale, nodeRadius * 2 * zoomScale, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(start.x * zoomScale, start.y * zoomScale, nodeRadius * 2 * zoomScale, paint);
        canvas.drawCircle(end.x * zoomScale, end.y * zoomScale, nodeRadius * 2 * zoomScale, paint);

        String numberText = " " + segment.toStationId;
        paint.setColor(Color.BLACK);
        paint.setTextSize(Utils.convertDpToPixel(14 * zoomScale));
        paint.setTextAlign(Paint.Align.CENTER);

        // Rotating by 270 degrees turns the direction a quarter turn to give a perpendicular;
        // horizontal segments use 90 instead, which points the label the opposite way.
        double angle = 270;
        if (start.y == end.y) {
            angle = 90;
        }
        double rads = Math.toRadians(angle);

        Rect rect = new Rect();
        String numberString = MessageBuilder.startBuilder(" ").append(segment.toStationId).toString();
        paint.getTextBounds(numberString, 0, numberString.length(), rect);

        double x = ((end.x - start.x) * zoomScale);
        double y = ((end.y - start.y) * zoomScale);

        // rotate the segment direction to place the label beside it
        double xPrime = Math.cos(rads) * x - Math.sin(rads) * y;
        double yPrime = Math.sin(rads) * x + Math.cos(rads) * y;
        double magnitude = Math.hypot(xPrime, yPrime);

        // The label sits at the segment midpoint pushed along the unit perpendicular by the text
        // width in x and height in y, plus half the text height on the baseline; a segment from
        // (0,0) to (0,20) at zoom 1 rotates to (20,0), putting the label one text width right of
        // (0,10).
        int xPos = (int) (((((xPrime / magnitude) * rect.width()) + (start.x + end.x) * zoomScale / 2)));
        int yPos = (int) (((((yPrime / magnitude) * rect.height()) + (start.y + end.y) * zoomScale / 2)) + rect.height() / 2);

        canvas.drawText(numberText, xPos, yPos, paint);
    }

    /**
     * Applies the same resolution factors as TileOverlay.scaleCoordinate but in floating point,
     * using map 0: a zoom of 1 becomes 0.5 at low resolution and 1.5 at extra high.
     */
    public void setZoomScale(float zoomScale) {
        Utils.TileResolution res = Utils.getTileResolution(SubwayApplication.getAppContext().getResources(), ConfigManager.getInstance().getMap(0));

        //don't need to process hdpi
        if (res == Utils.TileResolution.LOW_RES) {
            zoomScale /= 2;
        } else if (res == Utils.TileResolution.XHIGH_RES) {
            zoomScale = (zoomScale * 3) / 2;
        } else if (res == Utils.TileResolution.XXHIGH_RES) {
            zoomScale *= 2;
        }

        this.zoomScale = zoomScale;
    }
}
