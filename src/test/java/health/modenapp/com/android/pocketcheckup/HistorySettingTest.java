package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.HistoryHRResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.HistoryRSResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureHRResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureRSResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureSTResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Robolectric tests that drive MainActivity through Host. saveResults stores results the way the
 * result dialogs do, and the tests then check the History lists, the detail dialog opened by two
 * taps, deletion behind a confirmation, and the Setting options kept in the option table. Each
 * test starts from Host.start, which clears the shared database adapter first.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySettingTest {

    /** Saves results through the measurement dialogs, as their Save buttons do. */
    static void saveResults(int... bpm) {
        // Each bpm value saves one row to each of three tables: heart rate b, respiration b/4 and
        // stress b/2. For example, 80 gives 20 and 40.0.
        for (int b : bpm) {
            MeasureHRResultDialog hr = new MeasureHRResultDialog();
            // Arguments, as this call passes them: start and end times, the value 200, the bpm,
            // and a three-sample list around it.
            hr.setValues("10:00:00 AM", "10:00:15 AM", 200, b, new ArrayList<>(Arrays.asList(b - 1, b, b + 1)));
            hr.saveHeartRateResult(b);
            MeasureRSResultDialog rs = new MeasureRSResultDialog();
            rs.setValues("10:00:00 AM", "10:00:15 AM", b / 4, new ArrayList<>(Arrays.asList(1000L, 5000L)));
            rs.saveRespirationResult();
            MeasureSTResultDialog st = new MeasureSTResultDialog();
            st.setValues(b / 2f);
            st.saveStressResult();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsNewestFirstAndOpensDetailOnSecondTap() {
        MainActivity activity = Host.start();
        // Saving runs after Host.start so that the database adapter belongs to this activity.
        saveResults(72, 80);
        MainActivityTest.choose(activity, 1);
        ListView hr = (ListView) activity.findViewById(R.id.history_heart_rate_listview);
        assertEquals(View.VISIBLE, hr.getVisibility());
        assertEquals(2, hr.getCount());
        View newest = hr.getAdapter().getView(0, null, hr);
        // Newest first: the row saved second, with key 2 and 80 bpm, is at position 0.
        assertEquals("2", text(newest, R.id.list_pk));
        assertEquals("80 bpm", text(newest, R.id.list_hr));
        // The date column joins today's date, in the US "MMM d, yyyy" pattern, with the saved
        // start time.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
        assertEquals(today + " 10:00:00 AM", text(newest, R.id.list_date));

        // A first tap on a row opens nothing; only a second tap on the same row opens the detail
        // dialog.
        newest.performClick();
        assertNull(Host.dialog(activity, HistoryHRResultDialog.class));
        newest.performClick();
        HistoryHRResultDialog detail = Host.dialog(activity, HistoryHRResultDialog.class);
        assertEquals("Heart rate: 80", text(detail.getDialog().getWindow().getDecorView(), R.id.hr_history_result_text));
        detail.getDialog().findViewById(R.id.history_result_ok).performClick();
        assertNull(Host.dialog(activity, HistoryHRResultDialog.class));
        View older = hr.getAdapter().getView(1, null, hr);
        // A different row needs its own two taps.
        older.performClick();
        older.performClick();
        assertNotNull(Host.dialog(activity, HistoryHRResultDialog.class));

        ((ViewPager) activity.findViewById(R.id.menu_pager)).setCurrentItem(1, false);
        // Idling lets the pager change take effect; each page shows its own list and hides the
        // others.
        Host.idle();
        ListView rs = (ListView) activity.findViewById(R.id.history_respiration_listview);
        assertEquals(View.VISIBLE, rs.getVisibility());
        assertEquals(View.GONE, hr.getVisibility());
        // 80 / 4 gives the 20 bpm respiration row.
        assertEquals("20 bpm", text(rs.getAdapter().getView(0, null, rs), R.id.list_hr));
        ((ViewPager) activity.findViewById(R.id.menu_pager)).setCurrentItem(2, false);
        Host.idle();
        ListView st = (ListView) activity.findViewById(R.id.history_stress_listview);
        assertEquals(View.VISIBLE, st.getVisibility());
        // 80 / 2 gives the stress row, shown as 40%.
        assertEquals("40%", text(st.getAdapter().getView(0, null, st), R.id.list_hr));

        // A configuration change recreates the open detail without the History that opened it.
        MainActivity recreated = Host.controller.recreate().get();
        detail = Host.dialog(recreated, HistoryHRResultDialog.class);
        detail.getDialog().findViewById(R.id.history_result_ok).performClick();
        assertNull(Host.dialog(recreated, HistoryHRResultDialog.class));
    }

    @Test
    public void deleteAsksThenRemovesOnlyTheTickedRows() {
        MainActivity activity = Host.start();
        // Newest first, the rows read 72, 71 and 70, so ticking positions 0 and 2 leaves 71.
        saveResults(70, 71, 72);
        MainActivityTest.choose(activity, 1);
        ListView hr = (ListView) activity.findViewById(R.id.history_heart_rate_listview);

        // With nothing ticked, Delete asks nothing.
        activity.onOptionsItemSelected(MainActivityTest.deleteItem(activity));
        assertNull(Host.dialog(activity, MainActivity.MyFragmentDialog.class));

        ((CheckBox) hr.getAdapter().getView(0, null, hr).findViewById(R.id.list_check)).performClick();
        ((CheckBox) hr.getAdapter().getView(2, null, hr).findViewById(R.id.list_check)).performClick();
        activity.onOptionsItemSelected(MainActivityTest.deleteItem(activity));
        AlertDialog ask = (AlertDialog) Host.dialog(activity, MainActivity.MyFragmentDialog.class).getDialog();
        assertEquals(activity.getString(R.string.strDeleteconfirm),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Cancelling keeps all three rows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, Host.rows("heart_rate"));

        activity.onOptionsItemSelected(MainActivityTest.deleteItem(activity));
        ask = (AlertDialog) Host.dialog(activity, MainActivity.MyFragmentDialog.class).getDialog();
        // Confirming removes the ticked heart rate rows and refreshes the list; the respiration
        // table keeps its three rows.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, Host.rows("heart_rate"));
        assertEquals(1, hr.getCount());
        assertEquals("71 bpm", text(hr.getAdapter().getView(0, null, hr), R.id.list_hr));
        assertEquals(3, Host.rows("respiration_speed"));
    }

    static int stored(String column) {
        // The option table holds one row, so its first row is the stored setting.
        return Host.firstRow("option").getAsInteger(column);
    }

    static boolean keepsScreenOn(MainActivity activity) {
        // Tests the keep-screen-on bit in the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void settingStoresKeepScreenAndMeasurementTime() {
        MainActivity activity = Host.start();
        MainActivityTest.choose(activity, 2);
        CheckBox screenOn = (CheckBox) activity.findViewById(R.id.option_screen_on);
        // Keep screen on is checked by default, and a click both clears the window flag and stores
        // 0.
        assertTrue(screenOn.isChecked());
        screenOn.performClick();
        assertFalse(keepsScreenOn(activity));
        assertEquals(0, stored("keep_screen"));

        activity = Host.start();
        // A fresh start reads the stored 0 and leaves the flag unset.
        assertFalse(keepsScreenOn(activity));
        MainActivityTest.choose(activity, 2);
        screenOn = (CheckBox) activity.findViewById(R.id.option_screen_on);
        assertFalse(screenOn.isChecked());
        screenOn.performClick();
        assertTrue(keepsScreenOn(activity));
        assertEquals(1, stored("keep_screen"));

        Spinner time = (Spinner) activity.findViewById(R.id.option_hr_time);
        // Spinner index 1 is stored as 1 and shows as 00:30 on the Measurement screen.
        time.setSelection(1);
        Host.idle();
        assertEquals(1, stored("measurement_time"));
        MainActivityTest.choose(activity, 0);
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.hr_measure_time)).getText().toString());
    }
}
