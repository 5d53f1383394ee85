/*
 * Turns the per-frame centre brightness of a camera preview into heart-rate readings. Each changed
 * brightness value is smoothed over three samples and compared with a ten-sample average. A run of
 * samples below that line is a trough, and the time of its lowest point marks a beat. Intervals of
 * 400 to 1500 ms between consecutive beats count toward leaving the scan state; in the measure
 * state they are screened by HRRevision, smoothed, stored and shown. setUI must precede start.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.SigneGraph;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule.StressModule;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.KalmanFilter;

public class MeasureModule extends BaseMeasureModule {

    /**
     * Static and shared; each constructor releases the last one and replaces it.
     */
    private static SoundPool soundPool = null;
    private static int ekgSound;

    /**
     * Static, so shared by all instances; true while the smoothed value is below the cut line.
     */
    private static boolean inBottom = false;

    private SigneGraph m_HRSign = null;
    private TextView m_HR = null;

    private HRRevision m_RevisionProc = null;

    private KalmanFilter m_kalman = new KalmanFilter();

    private boolean m_bStress = false;

    public MeasureModule(Context context, int w, int h) {
        super(context, w , h);
        m_RevisionProc = new HRRevision();
        m_iStatus = STATUS_END;
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        ekgSound = soundPool.load(context, R.raw.ekg, 1);
    }

    public void setStress(boolean isStress) {
        m_bStress = isStress;
    }

    public void setUI(SigneGraph graph, TextView text) {
        m_HRSign = graph;
        m_HR = text;
    }

    @Override
    public void start() {
        // m_HRSign and m_HR are used without a null check, so setUI must already have been called;
        // the minimum starts at 9999 so the first reading replaces it.
        m_RevisionProc.reset();
        m_HRSign.reset();
        m_HR.setText("0 bpm");
        m_iMaxHR = 0;
        m_iMinHR = 9999;
        m_arrHR.clear();
        m_kalman.clear();
        m_SearchCount = 0;
        m_ColorList.clear();
        m_ThreeMoveAvgColorList.clear();
        m_CutAvgColorList.clear();
        m_TimeList.clear();
        m_iStatus = STATUS_SCAN;
        m_HRSign.setText(m_Context.getString(R.string.str_hr_scan));
        StressModule.getInstance().reSet();
    }

    @Override
    public void stop() {
        m_iStatus = STATUS_END;
    }

    @Override
    public void PreviewFrame(byte[] data) {
        switch (m_iStatus) {
            case STATUS_SCAN:
            case STATUS_MEASURE:
                try {
                    // The quarter-size margins sample the central half of the frame in each
                    // dimension.
                    int iColor = (int)decodeYUV420SP_y(data, m_iSizeW, m_iSizeH, (m_iSizeW/4), (m_iSizeH/4));
                    int before = -1;
                    if ( m_ColorList.size() > 0 ) {
                        before = m_ColorList.get(m_ColorList.size()-1).color;
                    }
                    // A repeated value adds no sample but refreshes the last entry's timestamp, so
                    // a trough's time is when its level was last seen.
                    if ( before != iColor ) {
                        m_ColorList.add(new COLORDATA(iColor, System.currentTimeMillis()));
                        if ( m_ColorList.size() >= 3 ) {
                            COLORDATA a1 = m_ColorList.get(m_ColorList.size()-3);
                            COLORDATA a2 = m_ColorList.get(m_ColorList.size()-2);
                            COLORDATA a3 = m_ColorList.get(m_ColorList.size()-1);
                            int avgcolor = (a1.color + a2.color + a3.color)/3;
                            m_ThreeMoveAvgColorList.add(new COLORDATA(avgcolor, a3.time));
                            // For raw values 100, 106 and 112 the smoothed entry is 106, stamped
                            // with the newest time.
                            setCutLine();
                        }
                    } else {
                        COLORDATA a3 = m_ColorList.get(m_ColorList.size()-1);
                        a3.time = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                }
                break;

            case STATUS_END:
                break;

            default:
                break;
        }
        // Runs in every state, including STATUS_END, trimming the shared lists by one entry per
        // frame.
        clearMData();
    }

    private void setMinMax(int iAVG) {
        if (iAVG > m_iMaxHR)
            m_iMaxHR = iAVG;
        if (iAVG < m_iMinHR)
            m_iMinHR = iAVG;
    }

    /**
     * Does nothing until ten raw samples exist; the cut line is their integer mean, stamped with
     * the time of the newest one.
     */
    private int setCutLine() {
        int iResult = -1;
        if ( m_ColorList.size() < SEARCH_CUT_LINE ) {
            return iResult;
        }
        int total = 0;
        long time = 0;
        for ( int idx=m_ColorList.size()-SEARCH_CUT_LINE; idx<m_ColorList.size(); idx++ ) {
            COLORDATA c = m_ColorList.get(idx);
            total += c.color;
            time = c.time;
        }
        total = total/SEARCH_CUT_LINE;
        COLORDATA next = new COLORDATA(total, time);
        m_CutAvgColorList.add(next);
        iResult = SearchBotList();
        return iResult;
    }

    private int SearchBotList() {
        int iResult = -1;
        COLORDATA current = m_CutAvgColorList.get(m_CutAvgColorList.size()-1);
        COLORDATA next    = m_ThreeMoveAvgColorList.get(m_ThreeMoveAvgColorList.size()-1);
        // A smoothed value below the cut line joins the current trough; the first value at or
        // above it closes the trough, whose minimum catchRRPeak then takes.
        if ( next.color < current.color ) {
            inBottom = true;
        } else {
            inBottom = false;
            if ( m_SearchList.size() > 0 ) {
                iResult = catchRRPeak();
                m_SearchList.clear();
            }
        }
        if ( inBottom ) {
            m_SearchList.add(next);
        }
        return iResult;
    }

    private int catchRRPeak() {
        int iResult = -1;
        COLORDATA minItem = null;
        int iMin = 99999;
        // Strict less-than keeps the earliest of equal minima. Brightness values stay far below
        // 99999, so an item is always found for the non-empty trough.
        for ( int idx=0; idx<m_SearchList.size(); idx++ ) {
            COLORDATA item = m_SearchList.get(idx);
            if ( item.color < iMin ) {
                iMin = item.color;
                minItem = item;
            }
        }
        if ( minItem != null ) {
            m_TimeList.add(minItem.time);
        }
        if (m_TimeList.size() >= 2) {
            long before = m_TimeList.get(m_TimeList.size()-2);
            long current = m_TimeList.get(m_TimeList.size()-1);
            iResult = (int)(current-before);
            // Accepts intervals of 400 to 1500 ms, that is 150 down to 40 bpm; anything else
            // resets the scan count.
            if ( iResult >= 400 && iResult <= 1500) {
                switch( m_iStatus ) {
                    case STATUS_SCAN:
                        m_SearchCount++;
                        // Scan readings, such as 800 ms giving 75 bpm, are returned but not stored
                        // or shown.
                        if ( m_SearchCount > END_SCAN_COUNT ) {
                            m_iStatus = STATUS_MEASURE;
                            m_HRSign.setText("");
                        }
                        iResult = 60000/iResult;
                        break;
                    case STATUS_MEASURE:
                        iResult = (int)m_RevisionProc.revision((current-before));
                        if ( m_bStress == true ) {
                            StressModule.getInstance().getMeasureStress((current - before));
                        }
                        // revision returns an interval in ms, which is converted to bpm before
                        // smoothing; 750 ms gives 80.
                        iResult = (int)m_kalman.kalman_filter(60000.0f/iResult, 0.0008f);
                        m_iCurrentHR = iResult;
                        m_arrHR.add(iResult);
                        setMinMax(iResult);
                        // Text and sound update only when the graph's addPulse returns true; the
                        // stored statistics update regardless.
                        if ( m_HRSign.addPulse() == true ) {
                            m_HR.setText(String.format("%d bpm", iResult));
                            soundPool.play(ekgSound, 1, 1, 0, 0, 1);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                m_SearchCount = 0;
                iResult = -1;
            }
        }
        return iResult;
    }
}
