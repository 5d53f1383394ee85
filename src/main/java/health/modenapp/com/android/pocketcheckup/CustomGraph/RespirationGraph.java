package health.modenapp.com.android.pocketcheckup.CustomGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import health.modenapp.com.android.pocketcheckup.R;

import java.util.Vector;

public class RespirationGraph extends View
{
	/**
	 * Number of samples kept and the number of horizontal steps across the view.
	 */
	private final int MAX_COUNT = 200;
	Vector<Float>   pointvec 	= new Vector<Float>();
	private		float			maxValue;
	private 	float 			minValue;
	private 	float 			maxX;
	private 	float 			maxY;
	private     String 			m_String    = "";		
	public RespirationGraph(Context context) 
	{
		super(context);
	}

	public RespirationGraph(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}
	public RespirationGraph(Context context,AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Fills the window with a flat line at half of the last computed maxValue. maxValue and
	 * minValue themselves are not recomputed here.
	 */
	public void reset()
	{
		pointvec.clear();
		float v = maxValue/2.0f;
		for(int i = 0;i < MAX_COUNT;i++)
		{
			pointvec.add(v);
		}
	}
	public void clear()
	{
		pointvec.clear();
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
	}
	private int measureHight(int measureSpec) 
	{
		// Without a size from the layout, the graph asks for the 90 dp height it has on
		// the Measurement screen.
		int result = (int) (90 * getResources().getDisplayMetrics().density);
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST)
		{
			result = Math.min(result, specSize);
		}
		maxY = result;
		return result;
	}
	
	private int measureWidth(int measureSpec) 
	{
		// Without a size from the layout, the graph asks for a width of 280 dp.
		int result = (int) (280 * getResources().getDisplayMetrics().density);
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		} 
		else if (specMode == MeasureSpec.AT_MOST)
		{
			result = Math.min(result, specSize);
		}
		maxX = result;
		return result;
	}
	@Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5.0f);
        // Sample i is drawn at x = sx*(200-i). Index 0, the oldest sample, sits at the right edge,
        // and newer samples run leftward.
        float sx = maxX / MAX_COUNT;
        int   cnt = MAX_COUNT;
        float back = 0;
	    float front = 0;
        for(int i = 0;i < pointvec.size()-1;i++)
        {
        	back = pointvec.get(i);
        	front = pointvec.get(i+1);
        	
        	canvas.drawLine(sx*cnt, realPoint(back), sx*(cnt - 1), realPoint(front), paint);  
        	cnt--;
        	if(cnt < 0)
        		break;
        }
        if(m_String.length() > 0)
        {
        	drawText(canvas,m_String);
        }
    }
	private void drawText(Canvas c, String str)
    {
    	Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL_AND_STROKE);
		p.setColor(0xFF000000);
		int size = getResources().getDimensionPixelSize(R.dimen.hr_state);		
		p.setTextSize(size);		
		float x = maxX/2;
		float y = maxY/2;
		float	nFontWidth = p.measureText(str, 0, str.length());
		x -= (nFontWidth/2);
		// ascent is negative, so this lowers the baseline by half the text height to centre the
		// text vertically.
		y -= (p.ascent()/2);
		c.drawText(str, x, y, p);
    }
	/**
	 * The range is recomputed before trimming, so it covers up to 201 samples, including the one
	 * about to be dropped.
	 */
	public void setValue(float v)
	{
		pointvec.add(v);
		setMaxValue();
		if(pointvec.size() > MAX_COUNT)
		{
			pointvec.remove(0);
		}
		invalidate();
	}
	private void setMaxValue()
	{
		// The large start values let the first sample always set maxValue and minValue, negative
		// samples included.
		maxValue = -10000000000.0f;
		minValue = 10000000000.0f;
		for(int i = 0;i < pointvec.size();i++)
		{
			float h = pointvec.get(i);
			if(h > maxValue)
			{
				maxValue = h;
			}
			if(h < minValue)
			{
				minValue = h;
			}
		}
	}
	/**
	 * Scales v linearly so minValue lands at y = 0 (top) and maxValue at maxY (bottom). For
	 * example, with min 2, max 6 and maxY 300, v = 5 gives 75%, which is 225. Equal samples have
	 * no range and lie on the middle line.
	 */
	public float realPoint(float v)
	{
		float h = maxValue - minValue;
		if(h == 0)
			return maxY/2.0f;
		
		float vP = ((v - minValue)*100f)/h;
		
		return maxY*vP/100.0f;
	}
	/**
	 * Only a non-empty string triggers a redraw. An empty one takes effect on the next redraw.
	 */
	public void setText(String str)
	{
		m_String = str;
		if(m_String.length() > 0)
			invalidate();
	}
	
}
