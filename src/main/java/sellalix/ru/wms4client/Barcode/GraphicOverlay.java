/*
 * Draws a scan frame over the camera preview: a translucent dark layer with a clear rounded square
 * in the middle, outlined by a border whose colour the decoder changes to show scan state. onDraw
 * rebuilds the square from the current view size, paints a freshly made mask bitmap from
 * getBitmap, then strokes the border on top. ScanActivity supplies the preview-to-screen size
 * difference through setWidthDif and setHeightDif, and translateRect uses it to shift ML Kit
 * bounding boxes into overlay coordinates.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GraphicOverlay extends View {

    Context context;
    private Paint paintRed = new Paint();
    private Paint paintBorder = new Paint();
    private Paint paintSurface = new Paint();
    private Paint paintEraser = new Paint();
    private Paint paintBitmap = new Paint();
    private RectF mRect = new RectF();
    /**
     * Shared by onDraw and getBitmap, which cuts the hole from this field; at field initialisation
     * the view has not been laid out, so getWidth and getHeight are still 0.
     */
    RectF rectF = getBarcodeBox();

    /**
     * CLEAR makes every pixel it draws fully transparent, which is how the hole is punched through
     * the dark layer.
     */
    PorterDuffXfermode eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    float cornerRadius = 10f;
    float strokeWidthBox = 15f;
    float strokeWidthRed = 10f;


    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout XML
     * file.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before getBitmap, which reads rectF, so the hole and the border use the same
        // square.
        rectF = getBarcodeBox();
        canvas.drawBitmap(getBitmap(), 0, 0, paintBitmap);

        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(strokeWidthBox);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paintBorder);
    }

    private Bitmap getBitmap() {
        // ARGB_8888 keeps an alpha channel, so cleared pixels become transparent rather than
        // black.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(bitmap);

        // Alpha 180 out of 255 dims the preview outside the box while leaving it visible.
        paintSurface.setColor(Color.argb(180, 0, 0, 0));
        overlayCanvas.drawRect(0, 0, getWidth(), getHeight(), paintSurface);

        paintEraser.setStrokeWidth(strokeWidthBox);
        paintEraser.setXfermode(eraserMode);
        // Clearing with fill plus a stroke as wide as the border opens the hole out to the
        // border's outer edge, so no dark layer shows under the stroke.
        paintEraser.setStyle(Paint.Style.FILL_AND_STROKE);
        overlayCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paintEraser);

        return bitmap;
    }

    private RectF getBarcodeBox() {
        float width = getWidth();
        float height = getHeight();
        // The square side is 80% of the shorter view side. For example, in a 1080x1920 view the
        // side is 864 and the half side is 432, so with the centre at (540, 960) the box spans
        // 108..972 by 528..1392.
        float boxWidth = width <= height ? width * 0.8f : height * 0.8f;
        boxWidth /= 2;
        float cx = width / 2;
        float cy = height / 2;
        return new RectF(cx - boxWidth, cy - boxWidth, cx + boxWidth, cy + boxWidth);
    }

    /**
     * Any string other than RED or GREEN falls back to white. invalidate schedules onDraw so the
     * new colour shows.
     */
    void setBoxColor(String color) {
        switch (color) {
            case "RED":
                paintBorder.setColor(Color.RED);
                break;
            case "GREEN":
                paintBorder.setColor(Color.GREEN);
                break;
            default:
                paintBorder.setColor(Color.WHITE);
        }
        invalidate();
        requestLayout();
    }

    float widthDif = 0;
    float heightDif = 0;

    void setWidthDif(float dif) {
        widthDif = dif;
        Log.d("SCANNING_SBG", ("weightDif="+dif));
    }

    void setHeightDif(float dif) {
        heightDif = dif;
        Log.d("SCANNING_SBG", ("heightDif="+dif));
    }

    /**
     * With scaleX at its 1.0 default, the coordinate passes through unchanged.
     */
    private float translateX(float x) {
        return x * scaleX;
    }

    private float translateY(float y) {
        return y * scaleY;
    }


    /**
     * Each edge is shifted by half the size difference and then scaled. For example, a left edge
     * of 100 with widthDif 360 becomes 100 + 180 = 280, and times 1.0 it stays 280.
     */
    RectF translateRect(Rect rect) {
        Log.d("SCANNING_SBG", ("rect="+rect));
        Log.d("SCANNING_SBG", ("graphicOverlay="+rectF));

        return new RectF(
           translateX(rect.left + widthDif/2),
            translateY( rect.top + heightDif/2),
                translateX(rect.right + widthDif/2),
                translateY(rect.bottom + heightDif/2)
            );
    }
}
