/*
 * Draws a green-to-red gradient bar inside a black frame, with a percent label and marker line
 * that count up from 0 to the value given to setStress by one whole percent per frame. setStress
 * stores the target, restarts the count at 0 and invalidates. onDraw then re-invalidates itself
 * until the target is reached. getX maps a percent onto the width between 10-pixel margins, using
 * the width the measure helpers stored in maxX.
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

public class StressGraph extends View {
    private Context context = null;

    private float maxX;

    private float maxY;

    /**
     * m_fCurrentPer is the animated value being shown, and m_fMaxPer is the value it counts up to.
     */
    private float m_fCurrentPer = 0.0f;
    private float m_fMaxPer = 0.0f;

    public StressGraph(Context context) {
        super(context);

        this.context = context;
    }

    public StressGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public StressGraph(Context context, AttributeSet attrs, int defStyle) {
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

    public void setStress(float stress) {
        m_fMaxPer = stress;
        // Every call restarts the count-up from 0, even for the same value.
        m_fCurrentPer = 0.0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float markerX = 0.0f;
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.5f);

        // Fifths of the height: the label box is centred on the first fifth, and the bar runs from
        // the second to the fourth fifth.
        float div = maxY / 5.0f;
        float y1 = div * 2.0f;
        float y2 = div * 4.0f;

        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        // The frame sits 2.5 pixels outside the bar on every side, so the fill drawn next does not
        // hide it.
        canvas.drawRect(7.5f, y1 - 2.5f, maxX - 7.5f, y2 + 2.5f, paint);

        paint.setStyle(Style.FILL);
        // Both points share one y, so the gradient runs left to right; the 0xCC alpha leaves both
        // colours partly see-through.
        Shader shader = new LinearGradient(10, y1 + (y2 - y1), maxX - 10, y1 + (y2 - y1),
                0xCC65E571, 0xCCFF0000, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(10, y1, maxX - 10, y2, paint);

        paint.setShader(null);

        // current value...
        float lastY = drawStress(canvas, getX(m_fCurrentPer), div,
                m_fCurrentPer);
        markerX = getX(m_fCurrentPer);

        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawLine(markerX, lastY, markerX, y2, paint);

        // Each frame draws the value before it is incremented, so the last frame shows the first
        // whole step at or above the target. E.g. a target of 2.5 draws 0, 1, 2 and 3, then stops,
        // and later redraws keep 3.
        if (m_fCurrentPer < m_fMaxPer) {
            // invalidate only schedules the next frame, so the increment after it still lands
            // before that frame draws.
            invalidate();
            m_fCurrentPer += 1.0f;
        }
    }

    /**
     * Centres a boxed percent label on x, keeps it within the left margin and the right edge, and
     * returns its bottom for the marker; the value is truncated, so 42.7 shows "42%".
     */
    private float drawStress(Canvas canvas, float x, float y, float value) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);
        int font_size = getResources().getDimensionPixelSize(
                R.dimen.stress_font_size);
        paint.setTextSize(font_size);

        String str = String.format("%d%%", (int) value);

        RectF rect = new RectF();

        float strWidth = paint.measureText(str, 0, str.length());
        float strHeight = paint.descent() - paint.ascent();

        rect.left = x - strWidth / 2.0f - 10;
        if (rect.left < 10) {
            rect.left = 10;
        }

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
     * Example: maxX 220 and 50 give 200 * 50 / 100 = 100, so x is 110. There is no clamping, so
     * 120 lands past the right margin; only the box is kept inside, by drawStress.
     */
    private float getX(float data) {
        float x = ((maxX - 10 * 2) * data) / 100.0f;
        return 10 + x;
    }
}
