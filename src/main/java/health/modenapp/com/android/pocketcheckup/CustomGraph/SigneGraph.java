/*
 * Animates a heartbeat-shaped trace sweeping across the view and can overlay centred text. signeY
 * holds a 40-point waveform in pixel y values, rebuilt from the current height on every measure.
 * addPulse starts a pulse only when none is active, and each onDraw draws a trailing window of the
 * waveform, advances the pulse by one point and invalidates again until the pulse has run off the
 * end. reset drops any pulse, and setText sets the overlay.
 */
package health.modenapp.com.android.pocketcheckup.CustomGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import health.modenapp.com.android.pocketcheckup.R;

import java.util.ArrayList;

public class SigneGraph extends View {
    /**
     * Matches the 40 waveform points, so each point gets 1/40 of the width.
     */
    private final int MAX_COUNT = 40;

    private float maxX;

    private float maxY;

    /**
     * Waveform y values in pixels, one per horizontal step.
     */
    private ArrayList<Float> signeY = new ArrayList<Float>();
    /**
     * Each entry is the index of a pulse's leading point.
     */
    private ArrayList<Integer> pulseSigne = new ArrayList<Integer>();

    private String m_String = "";

    public SigneGraph(Context context) {
        super(context);
    }

    public SigneGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SigneGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHight(heightMeasureSpec));

        // The waveform depends on maxY, so it is rebuilt right after measurement sets it.
        initPulseSigne();
    }

    private int measureHight(int measureSpec) {
        // Without a size from the layout, the graph asks for the 90 dp height it has on
        // the Measurement screen.
        int result = (int) (90 * getResources().getDisplayMetrics().density);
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
        // Without a size from the layout, the graph asks for a width of 280 dp.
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

    public void reset() {
        pulseSigne.clear();
        invalidate();
    }

    private void initPulseSigne() {
        // Cleared first so repeated measure passes do not append a second copy; 17 flat, 6 spike
        // and 17 flat points make 40.
        signeY.clear();

        float normal_y = maxY / 2.0f;

        for (int i = 0; i < 17; i++) {
            signeY.add(normal_y);
        }

        signeY.add(normal_y + normal_y * 0.08f);
        signeY.add(normal_y - normal_y * 0.10f);
        signeY.add(normal_y + normal_y * 0.12f);
        // Subtracting moves the point up on screen, so this pair is the tall up-then-down swing of
        // the spike.
        signeY.add(normal_y - normal_y * 0.50f);
        signeY.add(normal_y + normal_y * 0.50f);
        signeY.add(normal_y - normal_y * 0.13f);

        for (int i = 0; i < 17; i++) {
            signeY.add(normal_y);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.RED);
        float gap_x = maxX / MAX_COUNT;
        // Walks backwards so that remove(j) does not shift an entry not yet visited.
        for (int j = pulseSigne.size() - 1; j >= 0; j--) {
            int start_index = pulseSigne.get(j);
            // Draws at most half the waveform (20 points) trailing the leading index. For example,
            // index 30 gives start 10 and end 30. A pulse is removed once its index reaches 60,
            // since start is then 40.
            int signe_half_size = signeY.size() / 2;

            int start = 0;
            int end = start_index;

            if (start_index > signe_half_size) {
                start = start_index - signe_half_size;
            }

            // Past the waveform's end the window is clamped, so the tail keeps shrinking off to
            // the right.
            if (end >= signeY.size()) {
                end = signeY.size();
            }

            if (start >= signeY.size()) {
                pulseSigne.remove(j);
                continue;
            }

            // Stopping at end - 1 joins points start through end - 1; index 0 or 1 draws nothing.
            for (int i = start; i < end - 1; i++) {
                float y1 = signeY.get(i);
                float y2 = signeY.get(i + 1);
                canvas.drawLine(gap_x * i, y1, gap_x * (i + 1), y2, paint);
            }
            // Advances one point per frame.
            end = start_index + 1;
            pulseSigne.set(j, end);
        }

        // Requests another frame only while a pulse is active, so the animation stops by itself.
        if (pulseSigne.size() > 0) {
            invalidate();
        }

        if (m_String.length() > 0) {
            drawText(canvas, m_String);
        }
    }

    private void drawText(Canvas canvas, String str) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);

        int size = getResources().getDimensionPixelSize(R.dimen.hr_state);
        paint.setTextSize(size);
        float x = maxX / 2.0f;
        float y = maxY / 2.0f;

        float strWidth = paint.measureText(str, 0, str.length());

        x = x - strWidth / 2.0f;
        // Half the ascent moves the baseline down so the text is vertically centred.
        y = y - paint.ascent() / 2.0f;

        canvas.drawText(str, x, y, paint);
    }

    /**
     * Returns false and ignores the call while a pulse is already running; invalidating starts the
     * frame loop in onDraw.
     */
    public boolean addPulse() {
        if (pulseSigne.size() <= 0) {
            pulseSigne.add(0);
            if (pulseSigne.size() <= 1) {
                invalidate();
            }
            return true;
        }
        return false;
    }

    public void setText(String text) {
        m_String = text;

        // Setting empty text skips the redraw, so earlier text stays visible until something else
        // invalidates.
        if (m_String.length() > 0) {
            invalidate();
        }
    }
}
