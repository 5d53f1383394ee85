/*
 * Draws a horizontal BMI scale as a custom view. It has four colored bands for the ranges up to
 * 18.5, 25, 30 and 40, with their boundary values and category names. Once setBMI stores a
 * positive value, it also draws a boxed readout with a marker line at that value. onMeasure stores
 * the measured size in maxX and maxY, and onDraw and its helpers lay everything out from those two
 * fields, so drawing relies on measurement having run first. getX maps a BMI to an x position,
 * drawBottomBMI places the scale labels and drawBMI places the readout box.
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

public class BMIGraph extends View
{
	/**
	 * Band boundaries in BMI units; Obese is also the right end of the scale, since getX clamps
	 * every value to it.
	 */
	private final float		Underweight = 18.5f;
	private final float		Normal= 25.0f;
	private final float		Overweight= 30.0f;
	private final float		Obese= 40.0f;
	private  float maxX;
	private  float maxY;
	/**
	 * Stays 0 until setBMI is called, and onDraw draws the readout and marker only for values
	 * above 0.
	 */
	private float m_fBMI		= 0.0f;
	private Context context = null;
	
	public BMIGraph(Context context) 
	{
		super(context);
		this.context = context;
	}
	public BMIGraph(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	public BMIGraph(Context context,AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHight(heightMeasureSpec));
	}
	/**
	 * An EXACTLY spec gives its size. Otherwise the graph asks for the 120 dp height it has on the
	 * Measurement screen, at most an AT_MOST size. The result is also kept in maxY for onDraw.
	 */
	private int measureHight(int measureSpec) 
	{
		int result = (int) (120 * getResources().getDisplayMetrics().density);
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
	public void setBMI(float _bmi)
	{
		m_fBMI = _bmi;
		// Requests a redraw so the marker and readout move to the new value.
		invalidate();
	}
	@Override
        protected void onDraw(Canvas canvas) 
        {
            super.onDraw(canvas);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0f);
            // The height is split into fifths: the colored bar spans from two fifths (middle) to
            // four fifths (bottom), and the readout box is centered on the one-fifth line; with
            // maxY 300, top is 60, middle 120 and bottom 240.
            float top = (maxY) / 5.0f;            
            float bottom = (top*4);
            float middle = top*2;
            drawBottomBMI(canvas, 10,bottom , "BMI",1);
            float x = getX(Underweight);
            float endRight 	= x; 

    		
    		paint.setStyle(Style.FILL);
    		float y = bottom - top;
    		// bottom - top plus top is just bottom; the gradient's start and end share this y, so
    		// its colors change only along x.
    		y = top + y;
    		Shader shader = new LinearGradient(10, y, endRight, y, 0xFFD6D6D6, 0xFF65E571, Shader.TileMode.CLAMP);
    		paint.setShader(shader);
            canvas.drawRect(10, middle, endRight, bottom, paint);
            
            paint.setStyle(Style.STROKE);
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            drawBottomBMI(canvas, endRight,bottom , String.format("%.1f",Underweight) , 0);
            float endLeft = endRight;
            // Category names are centered between band edges, and the underweight band starts at
            // the 10 px left margin.
            endRight = 10 + (endLeft-10)/2;
            // Underweight and overweight names sit halfway down the bar and normal and obese at
            // one fifth of its height, so neighbouring names are drawn at different heights.
            y = middle + (bottom-middle)/(4)*(2);
            drawBottomBMI(canvas, endRight,y ,context.getString(R.string.bmi_state_underweight) , 0);
            
            endRight = getX(Normal);
            paint.setStyle(Style.FILL);
    		paint.setColor(0xFF65E571);
    		
    		paint.setShader(null);
    		canvas.drawRect(endLeft, middle, endRight, bottom, paint);
    		paint.setStyle(Style.STROKE);
    		paint.setColor(Color.BLACK);
            drawBottomBMI(canvas, endRight,bottom , String.format("%d",(int)Normal) , 0);
            
            float labelX = endLeft + (endRight-endLeft)/(2);
            endLeft = endRight;
            y = middle + (bottom-middle)/(5);
            drawBottomBMI(canvas, labelX,y ,context.getString(R.string.bmi_state_normal) , 0);
            

            endRight = getX(Overweight);
            paint.setStyle(Style.FILL);
    		y = bottom - top;
    		y = top + y;
            shader = new LinearGradient(endLeft, y, endRight, y, 0xFF65E571, 0xFFF16262, Shader.TileMode.CLAMP);
    		paint.setShader(shader);
    		canvas.drawRect(endLeft, middle, endRight, bottom, paint);
    		paint.setStyle(Style.STROKE);
    		paint.setShader(null);
    		paint.setColor(Color.BLACK);
            drawBottomBMI(canvas, endRight,bottom , String.format("%d",(int)Overweight) , 0);
            float overweightX = endLeft + (endRight-endLeft)/(2);
            endLeft = endRight;
            endRight = getX(Obese);
            
            paint.setStyle(Style.FILL);
    		y = bottom - top;
    		y = top + y;
    		shader = new LinearGradient(endLeft, y, endRight, y, 0xFFF16262, 0xFF960606, Shader.TileMode.CLAMP);
    		paint.setShader(shader);
            canvas.drawRect(endLeft, middle, endRight, bottom, paint);
            paint.setStyle(Style.STROKE);
            paint.setShader(null);
    		paint.setColor(Color.BLACK);
    		// Outlines the whole bar, from the left margin to the 40 mark, on top of the four
    		// filled bands.
    		canvas.drawRect(10, middle, endRight, bottom, paint);
            // Align 2 ends the last value at the bar's right edge, maxX - 10, so it stays inside
            // the view; the tilde marks the top band as open-ended.
            drawBottomBMI(canvas, endRight,bottom , String.format("%d~",(int)Obese) , 2);
            y = middle + (bottom-middle)/(4)*(2);
            drawBottomBMI(canvas, overweightX,y ,context.getString(R.string.bmi_state_overweight) , 0);
            
            endLeft = endLeft + (endRight-endLeft)/(2);
            y = middle + (bottom-middle)/(5);
            drawBottomBMI(canvas, endLeft,y ,context.getString(R.string.bmi_state_obese) , 0);
            
            if(m_fBMI > 0)
            {
            	// drawBMI returns the bottom of its box, so the marker line runs from under the
            	// readout down to the bar's bottom edge; getX puts BMIs above 40 at the bar's end.
            	float y2 = drawBMI(canvas , getX(m_fBMI) , maxY/5, m_fBMI);
            	float x2 = getX(m_fBMI);
            	
            	paint.setColor(Color.BLACK);
            	paint.setStyle(Style.STROKE);
            	paint.setStrokeWidth(2.0f);
            	
            	canvas.drawLine(x2, y2, x2, bottom, paint);
            	
            }
            
    }
    /**
     * Centers the text on x inside an outlined box with a few pixels of padding. The box is moved
     * to keep it at least 10 px from the left edge, and moved left when its left edge plus text
     * width plus 20 would pass maxX. Returns the box's bottom edge.
     */
    private float drawBMI(Canvas c , float x, float y, float v)
    {
    	Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.STROKE);
		p.setColor(0xFF000000);
		int size = getResources().getDimensionPixelSize(R.dimen.bmi_font_size1);		
		p.setTextSize(size);		
		String string = String.format("Your BMI %.1f",v);
		RectF rect = new RectF();
		float	nFontWidth = p.measureText(string, 0, string.length());
		float	nFontHeight = p.descent()-p.ascent();
		rect.left = x - (nFontWidth/2) - 10;
		if(rect.left < 10)
		{
			rect.left = 10;
		}
		if(rect.left + nFontWidth +20 > maxX)
		{
			rect.left = maxX -nFontWidth - 20;
		}
		
		rect.top = y - nFontHeight/2 - 2;
		rect.bottom = rect.top + nFontHeight + 2;
		rect.right = rect.left + nFontWidth + 10;
		c.drawRect(rect, p );

		
		// The baseline sits one descent above the box bottom, so descenders stay inside the box.
		c.drawText(string, rect.left +4, rect.bottom -p.descent(), p);
		return rect.bottom;
    }
    /**
     * align 0 centers the text on x, 1 starts it at x, and any other value ends it at x. Drawing
     * takes rect.left for x and puts the baseline a full font height below y, so the text hangs
     * below the given point.
     */
    private void drawBottomBMI(Canvas c, float x, float y, String str, int align)
    {
    	Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.STROKE);
		p.setColor(0xFF000000);
		int size = getResources().getDimensionPixelSize(R.dimen.bmi_font_size2);		
		p.setTextSize(size);		
		
		RectF rect = new RectF();
		float	nFontWidth = p.measureText(str, 0, str.length());
		float	nFontHeight = p.descent()-p.ascent();
		
		
		if(align == 0)	//Center
			rect.left = x - (nFontWidth/2);
		else if(align == 1)	//Left
			rect.left = x;
		else				//Right
			rect.left = x - nFontWidth;
		
		rect.top = y - nFontHeight/2;
		rect.bottom = rect.top + nFontHeight;
		rect.right = rect.left + nFontWidth;
		c.drawText(str, rect.left, y+ nFontHeight, p);
    }

    /**
     * Maps a BMI linearly from 0–40 onto x from 10 to maxX - 10, leaving a 10 px margin on each
     * side. For example, with maxX 620, v = 20 gives 50%, then 600 * 50 / 100 = 300, plus 10 gives
     * 310. Values above 40 clamp to the right end, and negative ones return the left margin.
     */
    private float getX(float v)
    {
    	if(v > Obese)
    	{
    		v = Obese;
    	}
    	if(v < 0)
    		return 10;
    	
    	float per = v*100.0f/Obese;
    	per = (maxX-20)*per/100.0f;
    	per+= 10;
    	return per;
    }
}
