package health.modenapp.com.android.pocketcheckup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import health.modenapp.com.android.pocketcheckup.HeartRateModule.cam_surfaceview;
import health.modenapp.com.android.pocketcheckup.db.DB;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: starts MainActivity with an accelerometer, calls the
 * camera surface's callbacks, and feeds camera frames and accelerometer samples at a real pace.
 */
public class Host {
    public static ActivityController<MainActivity> controller;
    public static Sensor accelerometer;

    public static MainActivity start() {
        // DB keeps its first adapter for the whole class loader; a new start must not reuse it.
        DB.GetInstance().SetDBADP(null);
        controller = Robolectric.buildActivity(MainActivity.class);
        SensorManager sm = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        return controller.setup().get();
    }

    /** How many rows a table holds. */
    public static int rows(String table) {
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.GetCursor(table, null, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** The first row of a table, by column name. */
    public static ContentValues firstRow(String table) {
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.GetCursor(table, null, null);
        c.moveToFirst();
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        c.close();
        db.close();
        return row;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(MainActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        return null;
    }

    /** The Measurement screen's camera surface. */
    public static cam_surfaceview cameraSurface(MainActivity activity) {
        return (cam_surfaceview) ((FrameLayout) activity.findViewById(R.id.camera_view)).getChildAt(0);
    }

    /** Calls surfaceCreated and surfaceChanged of the Measurement screen's camera surface. */
    public static cam_surfaceview openCamera(MainActivity activity) {
        cam_surfaceview surface = cameraSurface(activity);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), 0, 640, 480);
        return surface;
    }

    /** One NV21 frame of even brightness. */
    static byte[] frame(int w, int h, int luma) {
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, 0, w * h, (byte) luma);
        java.util.Arrays.fill(data, w * h, data.length, (byte) 128);
        return data;
    }

    /**
     * Feeds 30 frames a second whose brightness rises and falls at bpm beats a minute, idling the
     * main looper between frames, until done says so or seconds pass; returns done's last answer.
     */
    public static boolean pulse(cam_surfaceview surface, int bpm, double seconds, BooleanSupplier done)
            throws InterruptedException {
        int w = surface.getCamera().getParameters().getPreviewSize().width;
        int h = surface.getCamera().getParameters().getPreviewSize().height;
        long begin = System.currentTimeMillis();
        for (long frame = 0; ; frame++) {
            long now = System.currentTimeMillis() - begin;
            if (done.getAsBoolean() || now > seconds * 1000)
                return done.getAsBoolean();
            int luma = (int) Math.round(120 + 30 * Math.sin(2 * Math.PI * bpm / 60.0 * now / 1000.0));
            shadowOf(surface.getCamera()).invokePreviewCallback(frame(w, h, luma));
            idle();
            long next = (frame + 1) * 1000 / 30;
            long wait = next - (System.currentTimeMillis() - begin);
            if (wait > 0)
                Thread.sleep(wait);
        }
    }

    /**
     * Sends 50 accelerometer samples a second with a breathing swing of perMinute breaths a
     * minute, idling the main looper between samples, until done says so or seconds pass.
     */
    public static boolean breathe(MainActivity activity, int perMinute, double seconds, BooleanSupplier done)
            throws InterruptedException {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        long begin = System.currentTimeMillis();
        for (long sample = 0; ; sample++) {
            long now = System.currentTimeMillis() - begin;
            if (done.getAsBoolean() || now > seconds * 1000)
                return done.getAsBoolean();
            float swing = (float) (0.3 * Math.sin(2 * Math.PI * perMinute / 60.0 * now / 1000.0));
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.1f, 0.2f, 9.8f + swing}).build());
            idle();
            long wait = (sample + 1) * 20 - (System.currentTimeMillis() - begin);
            if (wait > 0)
                Thread.sleep(wait);
        }
    }
}
