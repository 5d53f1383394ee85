/*
 * Holds the state and helpers that camera heart-rate modules share: a status value, heart-rate
 * statistics, brightness sample lists, and static torch and luma routines. Subclasses implement
 * start, stop and PreviewFrame. The sample lists are static, so all instances share them, and
 * MeasureModule calls clearMData once per frame to bound them.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMeasureModule {

    /**
     * Brightness sample and its timestamp; MeasureModule fills time from System.currentTimeMillis
     * and may overwrite it later.
     */
    public class COLORDATA {
        public COLORDATA(int c, long t) { color=c; time=t; }
        public int color;
        public long time;
    }

    /**
     * Scanning switches to measuring only once the count of consecutive in-range intervals exceeds
     * this, that is on the fifth one.
     */
    protected static final int END_SCAN_COUNT  = 4;
    /**
     * Length, in raw samples, of the moving average that serves as the threshold line.
     */
    protected static final int SEARCH_CUT_LINE = 10;

    public static final int STATUS_SCAN  = 100;
    public static final int STATUS_MEASURE = 200;
    public static final int STATUS_END = 300;

    protected static ArrayList<COLORDATA> m_ColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_ThreeMoveAvgColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_CutAvgColorList = new ArrayList<COLORDATA>();
    protected static ArrayList<COLORDATA> m_SearchList = new ArrayList<COLORDATA>();
    protected static ArrayList<Long> m_TimeList = new ArrayList<Long>();

    protected int m_iStatus = STATUS_END;

    protected Context m_Context = null;

    protected int m_iSizeW = 0;
    protected int m_iSizeH = 0;

    protected ArrayList<Integer> m_arrHR = new ArrayList<Integer>();
    protected int m_iMaxHR     = 0;
    protected int m_iMinHR     = 0;
    protected int m_iCurrentHR = 0;

    protected int  m_SearchCount = 0;

    public abstract void PreviewFrame(byte[] data);
    public abstract void start();
    public abstract void stop();

    public BaseMeasureModule(Context context, int w, int h) {
        m_Context = context;
        m_iSizeW = w;
        m_iSizeH = h;
    }

    public ArrayList<Integer> getHRList() {
        return m_arrHR;
    }

    public int getCurrentHR() {
        return m_iCurrentHR;
    }

    public int getMaxHR() {
        return m_iMaxHR;
    }

    public int getMinHR() {
        return m_iMinHR;
    }

    /**
     * Truncated integer mean; with no readings the division by zero throws ArithmeticException.
     */
    public int getAvgHR() {
        int iResult = 0;
        for ( int idx=0; idx<m_arrHR.size(); idx++ ) {
            iResult += m_arrHR.get(idx);
        }
        iResult = iResult/m_arrHR.size();
        return iResult;
    }

    public int getState() {
        return m_iStatus;
    }

    public void setState(int s) {
        m_iStatus = s;
    }

    /**
     * Removes only the single oldest entry of each list. Since each list grows by at most one
     * entry per frame in MeasureModule, each stays at 21 or fewer. m_SearchList is left alone
     * here.
     */
    protected void clearMData() {
        if ( m_ColorList.size() > 20 ) {
            m_ColorList.remove(0);
        }
        if ( m_ThreeMoveAvgColorList.size() > 20 ) {
            m_ThreeMoveAvgColorList.remove(0);
        }
        if ( m_CutAvgColorList.size() > 20 ) {
            m_CutAvgColorList.remove(0);
        }
        if ( m_TimeList.size() > 20 ) {
            m_TimeList.remove(0);
        }
    }

    /**
     * Sets the torch only when the camera lists some flash modes; a null camera is skipped and any
     * exception is ignored.
     */
    public static void setOnLight(Camera cam) {
        if ( cam != null ) {
            try {
                Camera.Parameters parameters = cam.getParameters();
                List<String> list = parameters.getSupportedFlashModes();
                if ( list != null && list.size() > 0) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(parameters);
                }
            } catch( Exception e ) {
            }
        }
    }

    public static void setOffLight(Camera cam) {
        if ( cam != null ) {
            try {
                Camera.Parameters parameters = cam.getParameters();
                List<String> list = parameters.getSupportedFlashModes();
                if ( list != null && list.size() > 0) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cam.setParameters(parameters);
                }
            } catch( Exception e ) {
            }
        }
    }

    // Average luma of the centre region, sampling every 10th column on every other row.
    public float decodeYUV420SP_y(byte[] yuv420sp, int width, int height, int sideX, int sideY) {
        float average = 0.0f;
        int frameCount = 0;
        // Index of the region's first luma byte. Each row advances it by width minus 2*sideX, and
        // adding width plus 2*sideX then skips one full row, matching the j step of 2.
        int yp = width*sideY + sideX;
        for (int j = sideY;  j < height-sideY; j = j+2) {
            for (int i = sideX;  i < (width-sideX); i = i+1) {
                if ( i%10 <= 0 )  {
                    float y = (0xff & yuv420sp[yp]) - 16;
                    average += y;
                    frameCount++;
                }
                yp++;
            }
            yp += width;
            yp += sideX*2;
        }
        // Result is 100 times the mean of luma minus 16. For example, a 640x480 frame with sides
        // 160 and 120 samples 120 rows by 32 columns, and a uniform luma of 116 gives 10000.
        average = (average/frameCount)*100;
        return average;
    }
}
