/*
 * Counts breaths from accelerometer samples fed to onSensorChanged. The three axes and their
 * magnitude are Kalman-smoothed, and a 50-sample moving average of the magnitude is smoothed again
 * and timestamped. A 200-entry average of those averages becomes a baseline. searchPick gathers
 * each run of values below the baseline and, when the signal rises again, records the run's lowest
 * point as one breath. getBPM turns the recorded times into breaths per minute, and clear resets
 * every filter and list between sessions.
 */
package health.modenapp.com.android.pocketcheckup.RespirationModule;

import android.hardware.SensorEvent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationGraph;
import health.modenapp.com.android.pocketcheckup.Utility.KalmanFilter;
import health.modenapp.com.android.pocketcheckup.Utility.TextToSpeak;

import java.util.ArrayList;

public class RespirationModule {
    public TextToSpeak speek = null;
    public TextView m_CountText = null;
    public RespirationGraph m_RespirationGraph = null;

    private boolean bStartBot;
    /**
     * Filtered magnitudes, one per sample; only the last 50 are read, and like the other lists it
     * is emptied only by clear().
     */
    private ArrayList<Float> arrLowDataSqrt = new ArrayList<Float>();
    /**
     * Smoothed 50-sample averages with their wall-clock time; the first is added at the 50th
     * sample.
     */
    private ArrayList<AcValue> arrFTAvgLowData = new ArrayList<AcValue>();
    /**
     * Baselines: entry i is the mean of arrFTAvgLowData entries i to 199+i, so once that list has
     * 200 entries its size is this size plus 199.
     */
    private ArrayList<Float> arrFTAvgLowDataCut = new ArrayList<Float>();
    private ArrayList<AcValue> arrSearchList = new ArrayList<>();
    /**
     * Indexes 0-2 smooth the x, y and z axes, 3 the magnitude and 4 the 50-sample average; each
     * keeps its own state across calls.
     */
    private KalmanFilter arrKalman[] = new KalmanFilter[5];
    private int breathCount = 0;
    /**
     * Millisecond times of each breath's lowest point, oldest first.
     */
    private ArrayList<Long> arrTimeList = new ArrayList<>();
    private boolean m_bStart = false;

    public RespirationModule() {
        arrKalman[0] = new KalmanFilter();
        arrKalman[1] = new KalmanFilter();
        arrKalman[2] = new KalmanFilter();
        arrKalman[3] = new KalmanFilter();
        arrKalman[4] = new KalmanFilter();
    }

    public boolean isStart() {
        return m_bStart;
    }
    public void setStart(boolean bStart) {
        m_bStart = bStart;
    }
    public void clear() {
        for (int idx = 0; idx < arrKalman.length; idx++) {
            arrKalman[idx].clear();
        }
        arrLowDataSqrt.clear();
        arrFTAvgLowData.clear();
        arrFTAvgLowDataCut.clear();
        arrSearchList.clear();
        arrTimeList.clear();
        bStartBot = false;
        breathCount = 0;
        // m_CountText must be set before clear() is called.
        m_CountText.setText("0");
    }
    /**
     * Returns the live list, not a copy, so later breaths appear in it and clear() empties it.
     */
    public ArrayList<Long> getTimeList() {
        return arrTimeList;
    }
    /**
     * Averages the gaps between consecutive breath times: times 0, 4000 and 8000 ms give 8000/2 =
     * 4000 ms = 4 s, so 60/4 = 15. With fewer than two times icount stays 0, 0/0 gives NaN, and
     * the cast returns 0.
     */
    public int getBPM() {
        int icount = 0;
        float an = 0.0f;
        for (int idx = 1; idx < arrTimeList.size(); idx++) {
            long b = arrTimeList.get(idx - 1);
            long c = arrTimeList.get(idx);

            an += (c - b);
            icount++;
        }
        an /= icount;
        an /= 1000.0f;
        return (int) (60 / an);
    }
    public float onSensorChanged(SensorEvent event) {
        float x, y, z;
        float avgLow;
        int idx;

        x = arrKalman[0].kalman_filter(event.values[0]);
        y = arrKalman[1].kalman_filter(event.values[1]);
        z = arrKalman[2].kalman_filter(event.values[2]);
        float sqrt = (float)Math.sqrt((x*x)+(y*y)+(z*z));
        // An R of 0.005, five times the default, gives a smaller gain, so the magnitude is
        // smoothed more heavily than each axis.
        float sqrtK = arrKalman[3].kalman_filter(sqrt, 0.005f);
        arrLowDataSqrt.add(sqrtK);

        // From the 50th sample on, every sample appends the mean of the last 50 filtered
        // magnitudes.
        if (arrLowDataSqrt.size() >= 50) {
            float sum = 0.0f;
            for (idx = arrLowDataSqrt.size()-50; idx < arrLowDataSqrt.size(); idx++) {
                sum += arrLowDataSqrt.get(idx);
            }
            avgLow = sum/50.0f;
            avgLow = arrKalman[4].kalman_filter(avgLow);
            arrFTAvgLowData.add(new AcValue(avgLow, System.currentTimeMillis()));
        }

        // Once 200 averages exist, each new one adds a baseline and runs one searchPick step, so
        // searchPick always finds the entry it compares against.
        if (arrFTAvgLowData.size() >= 200) {
            float sum = 0;
            float setAvgAc;
            for (idx = arrFTAvgLowData.size()-200; idx < arrFTAvgLowData.size(); idx++) {
                sum += arrFTAvgLowData.get(idx).v;
            }
            setAvgAc = sum / 200.0f;
            arrFTAvgLowDataCut.add(Float.valueOf(setAvgAc));
            searchPick();
        }

        // The filtered magnitude of this sample is returned whether or not a baseline was
        // produced.
        return sqrtK;
    }

    /**
     * One smoothed average (v) and the System.currentTimeMillis() time (t) at which it was taken.
     */
    public class AcValue {
        public float v;
        public long t;
        public AcValue(float v, long t) {
            this.v = v;
            this.t = t;
        }
    }

    // Collects samples below the moving average; once the signal rises again,
    // the lowest collected sample counts as one breath.
    private void searchPick() {
        int index;
        index = arrFTAvgLowDataCut.size()-1;
        // Entry 199+index is the newest average, the last one inside the window that built
        // baseline index.
        if (arrFTAvgLowData.get(199 + index).v < arrFTAvgLowDataCut.get(index)) {
            bStartBot = true;
        } else {
            bStartBot = false;
        }

        // A value equal to its baseline ends the run, just as one above it does.
        if (bStartBot) {
            arrSearchList.add(arrFTAvgLowData.get(199 + index));
        } else {
            if (arrSearchList.size() > 0) {
                // The start value exceeds any expected average, so the first entry becomes the
                // minimum; ties keep the earlier entry.
                float fMin = 999999.0f;
                int iMinIdx = 0;
                for (int idx = 0; idx < arrSearchList.size(); idx++) {
                    float v = arrSearchList.get(idx).v;

                    if (v < fMin) {
                        fMin = v;
                        iMinIdx = idx;
                    }
                }
                // speek, m_CountText and m_RespirationGraph must all be set before the first breath
                // is found. QUEUE_FLUSH drops earlier speech, so only the newest count is spoken.
                breathCount++;
                String str = String.format("%d",breathCount);
                speek.speakOut(str, TextToSpeech.QUEUE_FLUSH);
                m_CountText.setText(str);
                m_RespirationGraph.setText("");
                // The breath is timestamped at the run's lowest point, not at the moment the rise
                // was seen.
                arrTimeList.add(arrSearchList.get(iMinIdx).t);
                arrSearchList.clear();
            }
        }
    }
}
