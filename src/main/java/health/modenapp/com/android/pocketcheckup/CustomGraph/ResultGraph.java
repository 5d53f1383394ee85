/*
 * Plots a list of integer values as a red line chart, with a 50-pixel left strip for the scale
 * labels and a 30-pixel bottom strip for the start and end time texts. setValues stores the
 * labels, the scale maximum and the list, then invalidates. onDraw first draws the baseline and
 * grid, then the texts, and then the series when the list is non-empty. Every vertical position is
 * a fraction of m_iMaxValue applied to the plot height maxY - 30, using the size stored by the
 * measure helpers.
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

public class ResultGraph extends View {
    private Context context = null;

    private float maxX;

    private float maxY;

    private String m_strStartTime = "";
    private String m_strEndTime = "";
    /**
     * The value drawn at the top of the plot; getGraphPosY divides by it, and the scale labels are
     * quarters of it.
     */
    private int m_iMaxValue = 200;

    /**
     * setValues stores the caller's list itself, so later changes to that list show on the next
     * redraw.
     */
    private ArrayList<Integer> m_arrValue = null;

    public ResultGraph(Context context) {
        super(context);

        this.context = context;
    }

    public ResultGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ResultGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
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

    public void setValues(String m_strStartTime, String m_strEndTime, int m_iMaxValue, ArrayList<Integer> values) {
        this.m_strStartTime = m_strStartTime;
        this.m_strEndTime = m_strEndTime;
        this.m_iMaxValue = m_iMaxValue;
        this.m_arrValue = values;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLine(canvas);

        drawText(canvas);

        if (m_arrValue != null && !m_arrValue.isEmpty()) {
            drawValues(canvas);
        }
    }

    private void drawValues(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
        // The width after the 50-pixel strip is cut into one slot per value, with each point
        // centred in its slot. For example, maxX 450 and 4 values give gap 100 and points at x
        // 100, 200, 300 and 400.
        float gap = (maxX - 50) / m_arrValue.size();
        float gap_y = (maxY - 30);
        // Each pass draws the segment from the previous point and that point's dot. The last
        // point's dot is drawn after the loop, so a single value yields one dot and no line.
        for (int i = 1; i < m_arrValue.size(); i++) {
            int start = m_arrValue.get(i - 1);
            int end = m_arrValue.get(i);
            float x1 = gap / 2.0f + (i - 1) * gap + 50;
            // y is measured up from the baseline at maxY - 30.
            float y1 = maxY - 30 - getGraphPosY(start, gap_y);
            float x2 = gap / 2.0f + i * gap + 50;
            float y2 = maxY - 30 - getGraphPosY(end, gap_y);

            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawCircle(x1 - 1, y1 - 1, 2, paint);

        }

        canvas.drawCircle(gap / 2.0f + (m_arrValue.size() - 1) * gap + 50,
                maxY - 30 - getGraphPosY(m_arrValue.get(m_arrValue.size() - 1), gap_y), 2, paint);
    }

    /**
     * Example: hr 100 with a maximum of 200 and gap_y 300 gives 50 percent, so 150 pixels above
     * the baseline; values above the maximum land above the top of the plot.
     */
    private float getGraphPosY(double hr, float gap_y) {
        float percent = (float) (100. * hr / m_iMaxValue);
        return (percent * gap_y) / 100.0f;
    }

    private void drawLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);

        // bottom line
        canvas.drawLine(0, maxY - 30, maxX, maxY - 30, paint);

        // horizontal grid lines
        paint.setColor(0x66000000);
        // The plot height is split into quarters, and lines are drawn at the three inner
        // boundaries, starting after the label strip.
        float gap_y = (maxY - 30) / 4.0f;
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(50, gap_y * i, maxX, gap_y * i, paint);
        }
    }

    private void drawText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);

        int font_size = getResources().getDimensionPixelSize(
                R.dimen.result_font_size);
        paint.setTextSize(font_size);

        // The end time is right-aligned to the view's right edge.
        float strWidth = paint.measureText(m_strEndTime, 0, m_strEndTime.length());
        // bottom text
        canvas.drawText(m_strStartTime, 1, maxY - paint.ascent() - 30, paint);
        canvas.drawText(m_strEndTime, maxX - strWidth, maxY - 30
                - paint.ascent(), paint);

        // Integer division sets the label steps: 200 gives 50, 100 and 150, while 210 gives 52,
        // 104 and 156.
        int value = m_iMaxValue / 4;
        float gap_y = (maxY - 30) / 4.0f;

        for (int i = 1; i < 4; i++) {
            String str = String.format("%d", value * i);
            // Shifting by half the ascent centres each label vertically on its grid line.
            canvas.drawText(str, 0, maxY - 30 - gap_y * i - paint.ascent()
                    / 2.0f, paint);
        }
    }
}
