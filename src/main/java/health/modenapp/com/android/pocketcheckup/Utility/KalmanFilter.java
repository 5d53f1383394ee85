/*
 * Scalar Kalman filter for a value assumed nearly constant: each call carries the last estimate
 * forward, adds m_Q to the error variance, and blends in the input by a gain set from that
 * variance and R.
 */
package health.modenapp.com.android.pocketcheckup.Utility;

public class KalmanFilter {
    public static final float DEF_ACCE_R = 0.001f;
    public static final float DEF_GYRO_R = 0.001f;
    public static final float DEF_MAG_R  = 0.001f;

    private float m_P;
    private float m_Q;
    private float m_ResultValue;
    private float m_K;
    private float m_P_next;
    private float m_ResultValue_next;

    public KalmanFilter() {
        clear();
    }

    public void clear() {
        m_P = 1.0f; m_Q = 0.00001f;
        m_ResultValue = 0.0f; m_K = 0.0f; m_P_next = 0.0f; m_ResultValue_next = 0.0f;
    }

    public float kalman_filter(float InputValue, float R) {
        m_ResultValue_next = m_ResultValue;
        m_P_next = m_P + m_Q;
        // The gain starts near 1 (1.00001/1.00101 ≈ 0.999), so after clear() the first input is
        // almost copied; the second call gives about 0.50, and the gain keeps falling as P
        // shrinks.
        m_K = m_P_next/(m_P_next+R);
        m_ResultValue = m_ResultValue_next + m_K*(InputValue-m_ResultValue_next);
        m_P = (1-m_K)*m_P_next;
        return m_ResultValue;
    }

    public float kalman_filter(float InputValue) {
        return kalman_filter(InputValue, DEF_ACCE_R);
    }
}
