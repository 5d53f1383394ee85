/*
 * Robolectric tests that feed the heart rate and respiration modules directly, without the
 * activity. Camera frames come from Host.frame at about 30 a second in real time, and
 * accelerometer samples are built in code at a nominal 50 a second. The respiration helper assigns
 * the module's speech, count text and graph fields, then clears it before any sample is sent.
 */
package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationGraph;
import health.modenapp.com.android.pocketcheckup.CustomGraph.SigneGraph;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.BaseMeasureModule;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.MeasureModule;
import health.modenapp.com.android.pocketcheckup.RespirationModule.RespirationModule;
import health.modenapp.com.android.pocketcheckup.Utility.TextToSpeak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MeasureAndRespirationModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void troughsCloserThan400msNeverEndTheScan() throws Exception {
        MeasureModule module = new MeasureModule(context, 64, 48);
        module.setUI(new SigneGraph(context), new TextView(context));
        module.start();
        long begin = System.currentTimeMillis();
        for (int frame = 0; frame < 150; frame++) {
            long now = System.currentTimeMillis() - begin;
            // Brightness swings at 200 bpm, so troughs come 300 ms apart, under 400 ms; 150 frames
            // at 30 a second last about five seconds.
            module.PreviewFrame(Host.frame(64, 48, (int) (120 + 30 * Math.sin(2 * Math.PI * 200 / 60.0 * now / 1000.0))));
            Thread.sleep(Math.max(0, (frame + 1) * 1000 / 30 - (System.currentTimeMillis() - begin)));
        }
        // The module stays in STATUS_SCAN and records no heart rate.
        assertEquals(BaseMeasureModule.STATUS_SCAN, module.getState());
        assertTrue(module.getHRList().isEmpty());
    }

    static RespirationModule respiration(Context context) {
        RespirationModule module = new RespirationModule();
        // These fields are assigned before clear, which is called before any sample.
        module.speek = new TextToSpeak(context);
        module.m_CountText = new TextView(context);
        module.m_RespirationGraph = new RespirationGraph(context);
        module.clear();
        return module;
    }

    /** Sends samples of 50 a second, with a swing of the given amplitude at 15 breaths a minute. */
    static void breathe(RespirationModule module, float swing, int samples) {
        // The sine's period is 200 samples; at 50 samples a second that is 4 s, or 15 breaths a
        // minute.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < samples; i++)
            module.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{
                    0.1f, 0.2f, (float) (9.8 + swing * Math.sin(2 * Math.PI * i / 200.0))}).build());
    }

    @Test
    public void breathsAreCountedAtTroughsAndAStillPhoneCountsNone() {
        RespirationModule still = respiration(context);
        // A still phone, 1500 samples or 30 s with no swing, counts 0 and reports 0 bpm.
        breathe(still, 0, 1500);
        assertEquals("0", still.m_CountText.getText().toString());
        assertEquals(0, still.getBPM());

        RespirationModule breathing = respiration(context);
        // The averages fill over the first 250 samples; the troughs after that lie at samples 350,
        // 550, ..., 1350, and each is counted once the swing rises again.
        breathe(breathing, 0.3f, 1450);
        assertEquals("6", breathing.m_CountText.getText().toString());
    }
}
