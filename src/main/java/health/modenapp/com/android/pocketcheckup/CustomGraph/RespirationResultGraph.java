/*
 * Draws a horizontal bpm scale from 0 to 60 with three coloured bands ending at 13, 25 and 60,
 * labels each band end underneath, and, once a positive value is set, adds a boxed "Your BPM"
 * label above the bar with a vertical marker down to it. The measure helpers store the chosen size
 * in maxX and maxY, and onDraw, getX and drawValue all read those fields, so they only give
 * sensible positions after the view has been measured. setValue stores the reading and invalidates
 * so onDraw repaints with the new marker. getX maps any bpm value linearly onto the width between
 * 10-pixel margins.
 */
package health.modenapp.com.android.pocketcheckup.CustomGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import health.modenapp.com.android.pocketcheckup.R;

public class RespirationResultGraph extends View {
    private Context context = null;

    private float maxX;

    private float maxY;

    /**
     * Band boundaries in bpm; state3 is also the top of the scale, so getX divides by it and
     * clamps to it.
     */
    private final int state1 = 13;

    private final int state2 = 25;

    /**
     * state3 doubles as the scale maximum used by getX.
     */
    private final int state3 = 60;

    /**
     * Reading to mark; zero or a negative value means onDraw draws no label and no marker.
     */
    private int current = 0;

    public RespirationResultGraph(Context context) {
        super(context);

        this.context = context;
    }

    public RespirationResultGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public RespirationResultGraph(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHight(heightMeasureSpec));
    }

    private int measureHight(int measureSpec) {
        // Without a size from the layout, the graph asks for the 160 dp height it has in
        // its popup.
        int result = (int) (160 * getResources().getDisplayMetrics().density);
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        maxY = result;
        return result;
    }

    private int measureWidth(int measureSpec) {
        // Without a size from the layout, the graph asks for the 280 dp width it has in
        // its popup.
        int result = (int) (280 * getResources().getDisplayMetrics().density);
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        maxX = result;

        return result;
    }

    public void setValue(int value) {
        current = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float preX = 0.0f;
        float currentX = 0.0f;
        float y1 = 0;
        float y2 = 0;

        float markerX = 0.0f;
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        // The height is split into fifths: the value box is centred on the first fifth, and the
        // bar runs from the second to the fourth fifth. For example, maxY 480 gives y1 96, avgY
        // 192 and y2 384.
        y1 = maxY / 5.0f;
        y2 = y1 * 4.0f;
        float avgY = y1 * 2.0f;

        // The unit label starts at the left margin (dir 1), and drawBottomValue places the text
        // below y2.
        drawBottomValue(canvas, 10, y2, "bpm", 1);
        currentX = getX(state1);
        paint.setStyle(Style.FILL);
        // Both gradient points share one y, so the gradient runs horizontally across the first
        // band; avgY + (y2 - avgY) equals y2.
        Shader shader = new LinearGradient(10, avgY + (y2 - avgY), currentX, avgY + (y2 - avgY),
                0xFF83EF88, 0xFF65E571, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(10, avgY, currentX, y2, paint);

        paint.setStyle(Style.STROKE);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        drawBottomValue(canvas, currentX, y2, String.format("%d", state1), 0);

        preX = currentX;
        currentX = getX(state2);
        paint.setStyle(Style.FILL);
        paint.setColor(0xFF65E571);
        paint.setShader(null);
        canvas.drawRect(preX, avgY, currentX, y2, paint);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);
        drawBottomValue(canvas, currentX, y2, String.format("%d", state2), 0);


        preX = currentX;
        // Third band, from 25 to 60 bpm, which ends at the right margin because getX maps state3
        // to maxX - 10.
        currentX = getX(state3);
        paint.setStyle(Style.FILL);
        paint.setColor(0xFFF7B063);
        Shader shader2 = new LinearGradient(preX, avgY + (y2 - avgY), currentX, avgY + (y2 - avgY),
                0xFF65E571, 0xFFFF9999, Shader.TileMode.CLAMP);
        // While a shader is set it supplies the fill colour, so the gradient, not the colour set
        // just above, paints this band.
        paint.setShader(shader2);
        canvas.drawRect(preX, avgY, currentX, y2, paint);

        paint.setStyle(Style.STROKE);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        // The outline is stroked over the whole bar after all three fills, so no band covers it.
        canvas.drawRect(10, avgY, currentX, y2, paint);
        // The last label uses dir 2 and ends at the bar's right end, so it does not run past the
        // view's edge.
        drawBottomValue(canvas, currentX, y2, String.format("%d", state3), 2);

        // Readings above 60 still draw, pinned to the right end by getX.
        if (current > 0) {
            float lastY = drawValue(canvas, getX(current), y1, current);
            markerX = getX(current);

            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            // The marker runs from the bottom of the value box down to the bottom of the bar.
            canvas.drawLine(markerX, lastY, markerX, y2, paint);
        }
    }

    /**
     * Centres a boxed label on x, keeps the box within the 10-pixel left margin and the right
     * edge, and returns the box's bottom so the caller can start its marker there.
     */
    private float drawValue(Canvas canvas, float x, float y, int value) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);

        paint.setColor(Color.BLACK);
        int font_size = getResources().getDimensionPixelSize(R.dimen.bmi_font_size1);
        paint.setTextSize(font_size);

        String str = String.format("Your BPM %d", value);

        RectF rect = new RectF();

        float strWidth = paint.measureText(str, 0, str.length());
        float strHeight = paint.descent() - paint.ascent();

        rect.left = x - strWidth / 2.0f - 10;
        if (rect.left < 10) {
            rect.left = 10;
        }

        // The right-edge check runs after the left one, so on a view too narrow for the text the
        // right edge wins.
        if (rect.left + strWidth + 20 > maxX) {
            rect.left = maxX - strWidth - 20;
        }
        rect.top = y - strHeight / 2.0f - 2;
        rect.bottom = rect.top + strHeight + 2;
        rect.right = rect.left + strWidth + 10;

        canvas.drawRect(rect, paint);

        canvas.drawText(str, rect.left + 4,
                rect.bottom - paint.descent(), paint);
        return rect.bottom;
    }

    /**
     * dir 0 centres the text on x, 1 starts it at x, and any other value ends it at x. The
     * baseline is at y + strHeight, so the text sits below y; of the rect, only left is used.
     */
    private void drawBottomValue(Canvas canvas, float x, float y, String str, int dir) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);

        paint.setColor(Color.BLACK);
        int font_size = getResources().getDimensionPixelSize(R.dimen.bmi_font_size2);
        paint.setTextSize(font_size);

        RectF rect = new RectF();
        float strWidth = paint.measureText(str, 0, str.length());
        float strHeight = paint.descent() - paint.ascent();
        if (dir == 0) { //center
            rect.left = x - strWidth / 2.0f;
        } else if (dir == 1) { //text starts at x
            rect.left = x;
        } else { //text ends at x
            rect.left = x - strWidth;
        }
        rect.top = y - strHeight / 2.0f;
        rect.bottom = rect.top + strHeight;
        rect.right = rect.left + strWidth;
        canvas.drawText(str, rect.left, y + strHeight, paint);
    }

    /**
     * Example: with maxX 300, data 30 gives percent 50 and x = 280 * 50 / 100 = 140, so the result
     * is 150; anything above 60 maps like 60, and negatives return the left margin 10.
     */
    private float getX(float data) {
        if (data > state3) {
            data = state3;
        }

        if (data < 0.0f) {
            return 10;
        }

        float percent = data * 100.0f / state3;
        float x = ((maxX - 10 * 2) * percent) / 100.0f;
        return 10 + x;
    }
}
