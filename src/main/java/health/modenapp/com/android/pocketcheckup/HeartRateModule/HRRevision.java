/*
 * Screens each RR interval, in milliseconds, against the heart rates seen so far and substitutes a
 * Kalman-filtered interval for outliers. reset must run before revision, since with the zero
 * defaults the gain would be 0/0. revision stores each raw rate and, from the eleventh call on,
 * compares it with a band built from the recent history.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule;

import java.util.ArrayList;

public class HRRevision {

    private static final int DEF_REVISION_AVG_SIZE = 10;

    private ArrayList<Float> m_arrOriHR = new ArrayList<Float>();

    private float m_P, m_Q, m_R, m_ResultValue, m_K, m_P_next, m_ResultValue_next;

    public void reset() {
        m_arrOriHR.clear();
        m_P = 1.0f;
        m_Q = 0.00001f;
        m_R = 0.0005f;
        m_ResultValue = 0.0f;
        m_K = 0.0f;
        m_P_next = 0.0f;
        m_ResultValue_next = 0.0f;
    }

    // Replaces an RR interval whose heart rate lies outside avg +/- 2 stdev with the Kalman estimate.
    public long revision(long rr) {
        long newRR = rr;
        long newHR = 60000/rr;
        // Band example: the last five rates averaging 75 and a stdev floored to 2.5 give 70 to 80
        // bpm, so an interval of 600 ms (100 bpm) is replaced.
        if ( m_arrOriHR.size() >= DEF_REVISION_AVG_SIZE ) {
            float stdev = getStdev();
            if ( stdev < 2.5f ) {
                stdev = 2.5f;
            }
            float avg = getRevisionAvg5();
            float hrMax = avg + (stdev*2.0f);
            float hrMin = avg - (stdev*2.0f);
            // The filter advances on every call here, not only on outliers; its gain starts near 1
            // and settles near 0.13.
            long kalman_rr = kalman_filter(rr);
            if ( newHR > hrMax || newHR < hrMin ) {
                newRR = kalman_rr;
                newHR = (long)(60000.0f/newRR);
            }
            // History keeps the raw rate, so substituted values never narrow the band.
            m_arrOriHR.add((float)(60000/rr));
        } else {
            m_arrOriHR.add((float)(60000/rr));
        }
        return newRR;
    }

    private long kalman_filter(long rr) {
        m_ResultValue_next = m_ResultValue;
        m_P_next = m_P + m_Q;
        m_K = m_P_next /(m_P_next+m_R);
        m_ResultValue = m_ResultValue_next +m_K *(rr-m_ResultValue_next);
        m_P =(1-m_K)*m_P_next;
        return (long) m_ResultValue;
    }

    private float getRevisionAvg5() {
        float fAVG = 0;
        // Needs at least five stored rates, which the size check in revision assures.
        for ( int idx=m_arrOriHR.size()-1; idx>=(m_arrOriHR.size()-5); idx-- ) {
            fAVG += m_arrOriHR.get(idx);
        }
        fAVG = fAVG/5.0f;
        return fAVG;
    }

    private float getStdev() {
        float fAVG = 0;
        for ( int idx=m_arrOriHR.size()-1; idx>=(m_arrOriHR.size()-DEF_REVISION_AVG_SIZE); idx-- ) {
            fAVG += m_arrOriHR.get(idx);
        }
        fAVG = fAVG/(DEF_REVISION_AVG_SIZE*1.0f);
        float fVariance = 0;
        for ( int idx=m_arrOriHR.size()-1; idx>=(m_arrOriHR.size()-DEF_REVISION_AVG_SIZE); idx-- ) {
            float fVz = m_arrOriHR.get(idx) - fAVG;
            fVz = fVz*fVz;
            fVariance += fVz;
        }
        return (float) Math.sqrt(Math.abs(fVariance/(DEF_REVISION_AVG_SIZE*1.0f)));
    }

}
