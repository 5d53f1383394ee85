/*
 * Drives each measurement page of MainActivity under Robolectric through the shared measure_start
 * button and checks what each page shows, speaks and stores. The heart-rate and stress tests feed
 * a simulated pulse into a cam_surfaceview with Host.pulse, the respiration test uses
 * Host.breathe, and each run ends when its result dialog appears. Saving or deleting from that
 * dialog is then checked with Host.rows and Host.firstRow. The BMI test reads the text the graph
 * draws, the stored option row and toasts, and the colour vision test reads the drawable ids the
 * plate shows; page switches the pager first.
 */
package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureHRResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureRSResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureSTResultDialog;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.BaseMeasureModule;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule.StressModule;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.cam_surfaceview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /** Runs a heart-rate measurement at 72 beats a minute until its result dialog shows. */
    static MeasureHRResultDialog measureHeartRate(MainActivity activity, cam_surfaceview camera) throws Exception {
        // The label reads Stop while a run is going and Start once it has ended, so the two checks
        // around the pulse show that a run started and then finished on its own.
        Button start = (Button) activity.findViewById(R.id.measure_start);
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        // assertTrue expects the pulse call to report that the result dialog came up.
        assertTrue(Host.pulse(camera, 72, 40, () -> Host.dialog(activity, MeasureHRResultDialog.class) != null));
        assertEquals("Start", start.getText().toString());
        // The dialog is looked up again because the lambda only tests whether it is there.
        return Host.dialog(activity, MeasureHRResultDialog.class);
    }

    /**
     * Checks a run stopped by hand, then one deleted and one saved, all on the same activity and
     * camera.
     */
    @Test
    public void heartRateMeasuresThePulseAndSavesOrDeletesIt() throws Exception {
        MainActivity activity = Host.start();
        cam_surfaceview camera = Host.openCamera(activity);
        Button start = (Button) activity.findViewById(R.id.measure_start);
        start.performClick();
        // The condition never holds, so this pulse only feeds frames into a run that the next
        // click stops early.
        Host.pulse(camera, 72, 5, () -> false);
        start.performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals(BaseMeasureModule.STATUS_END, camera.getState());
        // After a manual stop, more frames must never bring up a result dialog, so assertFalse
        // expects the condition to fail.
        assertFalse(Host.pulse(camera, 72, 2, () -> Host.dialog(activity, MeasureHRResultDialog.class) != null));

        MeasureHRResultDialog result = measureHeartRate(activity, camera);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // subList(4, 8) skips the four entries spoken by the stopped run and checks this run's
        // countdown.
        assertEquals("[3, 2, 1, Start]", shadowOf(tts).getSpokenTextList().subList(4, 8).toString());
        result.getDialog().findViewById(R.id.result_delete).performClick();
        assertNull(Host.dialog(activity, MeasureHRResultDialog.class));
        assertEquals(0, Host.rows("heart_rate"));

        result = measureHeartRate(activity, camera);
        String text = ((TextView) result.getDialog().findViewById(R.id.hr_result_text)).getText().toString();
        // Every non-digit is stripped, so a text such as "HR: 71" gives 71, and the check accepts
        // 69 to 75.
        int bpm = Integer.parseInt(text.replaceAll("\\D", ""));
        assertTrue(text, Math.abs(bpm - 72) <= 3);
        // Collects the readings before saving, each followed by a comma, e.g. 70,72, for
        // comparison with the stored bytes.
        StringBuilder readings = new StringBuilder();
        for (int reading : camera.getHRList())
            readings.append(reading).append(',');
        result.getDialog().findViewById(R.id.result_save).performClick();
        assertNull(Host.dialog(activity, MeasureHRResultDialog.class));
        assertEquals(1, Host.rows("heart_rate"));
        ContentValues row = Host.firstRow("heart_rate");
        assertEquals(bpm, (int) row.getAsInteger("hr"));
        // hr_row must hold exactly those readings as text, trailing comma included.
        assertEquals(readings.toString(), new String(row.getAsByteArray("hr_row")));
    }

    /**
     * Covers a surface whose camera could not be opened and a view size that no preview size fits.
     */
    @Test
    public void heartRateSurvivesNoCameraAndReadsFramesAtTheCameraSize() throws Exception {
        MainActivity activity = Host.start();
        cam_surfaceview camera = Host.cameraSurface(activity);
        // The camera could not be opened, so surfaceChanged finds none.
        camera.surfaceChanged(camera.getHolder(), 0, 640, 480);
        Button start = (Button) activity.findViewById(R.id.measure_start);
        // Start and Stop must still flip the label when there is no camera.
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        start.performClick();
        assertEquals("Start", start.getText().toString());

        // A tall, narrow view that no preview size fits: frames keep the camera's 640x480.
        camera.surfaceCreated(camera.getHolder());
        camera.surfaceChanged(camera.getHolder(), 0, 300, 2400);
        start.performClick();
        // The run must reach STATUS_MEASURE, which it can only do if the frames fed at 640x480 are
        // read.
        assertTrue(Host.pulse(camera, 72, 20, () -> camera.getState() == BaseMeasureModule.STATUS_MEASURE));
        start.performClick();
    }

    /**
     * Switches the menu pager without animation, then lets pending work run so the new page's
     * views can be found.
     */
    static void page(MainActivity activity, int page) {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.menu_pager)).setCurrentItem(page, false);
        Host.idle();
    }

    @Test
    public void respirationCountsBreathsAndSavesTheRate() throws Exception {
        MainActivity activity = Host.start();
        page(activity, 1);
        Button start = (Button) activity.findViewById(R.id.measure_start);
        start.performClick();
        TextView count = (TextView) activity.findViewById(R.id.respiration_measurement_state);
        // Breathing is simulated at 15 a minute, and the rate read from the dialog may be off by
        // up to 2.
        assertTrue(Host.breathe(activity, 15, 40, () -> Host.dialog(activity, MeasureRSResultDialog.class) != null));
        MeasureRSResultDialog result = Host.dialog(activity, MeasureRSResultDialog.class);
        String text = ((TextView) result.getDialog().findViewById(R.id.respiration_result_text)).getText().toString();
        int rate = Integer.parseInt(text.replaceAll("\\D", ""));
        assertTrue(text, Math.abs(rate - 15) <= 2);
        // The on-screen breath count must have reached at least 2.
        assertTrue(Integer.parseInt(count.getText().toString()) >= 2);
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // The countdown is spoken first, then each breath as its running count.
        assertEquals("[3, 2, 1, Start, 1, 2]", spoken.subList(0, 6).toString());
        result.getDialog().findViewById(R.id.respiration_result_save).performClick();
        assertNull(Host.dialog(activity, MeasureRSResultDialog.class));
        assertEquals(1, Host.rows("respiration_speed"));
        assertEquals(rate, (int) Host.firstRow("respiration_speed").getAsInteger("bpm"));
    }

    @Test
    public void stressRisesToFullAndSavesTheScore() throws Exception {
        MainActivity activity = Host.start();
        cam_surfaceview camera = Host.openCamera(activity);
        page(activity, 2);
        Button start = (Button) activity.findViewById(R.id.measure_start);
        start.performClick();
        TextView progress = (TextView) activity.findViewById(R.id.stress_progress_text);
        // The pulse bound is 120 here, against 40 in the heart-rate run, and progress must read
        // 100% by the time the dialog shows.
        assertTrue(Host.pulse(camera, 72, 120, () -> Host.dialog(activity, MeasureSTResultDialog.class) != null));
        assertEquals("100%", progress.getText().toString());
        // The score is read from the StressModule singleton before saving, to compare with the
        // stored stress_value within 0.001.
        float score = StressModule.getInstance().getStressResult();
        MeasureSTResultDialog result = Host.dialog(activity, MeasureSTResultDialog.class);
        result.getDialog().findViewById(R.id.stress_result_save).performClick();
        assertNull(Host.dialog(activity, MeasureSTResultDialog.class));
        assertEquals(1, Host.rows("stress"));
        assertEquals(score, Host.firstRow("stress").getAsFloat("stress_value"), 0.001f);
    }

    /** The texts a view draws. */
    static List<String> drawnText(View view) {
        List<String> texts = new ArrayList<>();
        // The anonymous Canvas records each string passed to drawText instead of painting it, and
        // the bitmap only gives it the view's size; a view with zero width or height makes
        // createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * Returns the first option row as {height, weight}.
     */
    static float[] storedBMI() {
        ContentValues option = Host.firstRow("option");
        return new float[]{option.getAsFloat("height"), option.getAsFloat("weight")};
    }

    @Test
    public void bmiIsDrawnStoredAndRefilled() {
        MainActivity activity = Host.start();
        page(activity, 3);
        EditText height = (EditText) activity.findViewById(R.id.bmi_input_height);
        EditText weight = (EditText) activity.findViewById(R.id.bmi_input_weight);
        Button calculate = (Button) activity.findViewById(R.id.measure_start);
        assertEquals("Calculate", calculate.getText().toString());

        height.setText("170");
        weight.setText("65");
        calculate.performClick();
        Host.idle();
        // 170 and 65 give 65 / 1.7² = 65 / 2.89 ≈ 22.49, which the graph draws as 22.5.
        assertTrue(drawnText(activity.findViewById(R.id.bmi_graph)).contains("Your BMI 22.5"));
        assertArrayEquals(new float[]{170, 65}, storedBMI(), 0.01f);

        height.setText("");
        weight.setText("");
        // Pausing and resuming must refill the emptied fields from storage, shown as floats.
        Host.controller.pause().resume();
        assertEquals("170.0", height.getText().toString());
        assertEquals("65.0", weight.getText().toString());

        // An empty height, a height of 300 and a bare dot must each raise the wrong_input toast
        // and leave the stored 170 and 65 unchanged.
        for (String[] wrong : new String[][]{{"", "65"}, {"300", "65"}, {".", "65"}}) {
            // Clearing the toast record makes the latest toast come from this click only.
            ShadowToast.reset();
            height.setText(wrong[0]);
            weight.setText(wrong[1]);
            calculate.performClick();
            assertEquals(activity.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(new float[]{170, 65}, storedBMI(), 0.01f);
        }
    }

    @Test
    public void colourVisionTestShowsAnswersAndWraps() {
        MainActivity activity = Host.start();
        page(activity, 4);
        ImageView plate = (ImageView) activity.findViewById(R.id.color_blind_img);
        Button button = (Button) activity.findViewById(R.id.color_blind_check);
        int[] questions = {R.drawable.cl1_1, R.drawable.cl2_1, R.drawable.cl3_1, R.drawable.cl4_1, R.drawable.cl5_1, R.drawable.cl6_1, R.drawable.cl7_1};
        int[] answers = {R.drawable.cl1_2, R.drawable.cl2_2, R.drawable.cl3_2, R.drawable.cl4_2, R.drawable.cl5_2, R.drawable.cl6_2, R.drawable.cl7_2};
        // Eight rounds over seven plates: with i % 7 the eighth round expects the first plate
        // again, which checks the wrap.
        for (int i = 0; i < 8; i++) {
            assertEquals(questions[i % 7], shadowOf(plate.getDrawable()).getCreatedFromResId());
            assertEquals("Check", button.getText().toString());
            // Check swaps the question plate for its answer plate and relabels the button Next,
            // and Next moves on to the following question.
            button.performClick();
            assertEquals(answers[i % 7], shadowOf(plate.getDrawable()).getCreatedFromResId());
            assertEquals("Next", button.getText().toString());
            button.performClick();
        }
    }
}
