package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.Fragments.Measurement;
import health.modenapp.com.android.pocketcheckup.Fragments.Setting;
import health.modenapp.com.android.pocketcheckup.db.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * Robolectric tests of MainActivity as a whole: the first screen, the drawer entries and the
 * option row created at start, which screen each drawer entry shows, where the Delete action is
 * visible, and how the back and volume keys are handled. The choose and deleteItem helpers are
 * shared with the other test classes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Chooses a drawer entry as a user would. */
    static void choose(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // performItemClick fires the drawer's item listener, which leads to selectItem, and idling
        // then commits the screen swap.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Host.idle();
    }

    static MenuItem deleteItem(MainActivity activity) {
        // The options menu lives on the appcompat toolbar with the action_bar id.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_delete);
    }

    @Test
    public void startShowsMeasurementDrawerOptionRowAndKeepsTheScreenOn() {
        MainActivity activity = Host.start();
        assertTrue(Host.screen(activity) instanceof Measurement);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // The drawer has exactly three entries, in the order Measurement, History, Setting.
        assertEquals(3, drawer.getCount());
        String[] titles = {"Measurement", "History", "Setting"};
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(R.id.menu_list_title)).getText().toString());
        DB db = DB.GetInstance();
        db.open();
        Cursor c = db.GetCursor("option", null, null);
        // The first start creates exactly one option row.
        assertEquals(1, c.getCount());
        c.close();
        db.close();
        // Keep screen on applies from the first start.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void drawerSwapsScreensAndDeleteShowsOnHistoryOnly() {
        MainActivity activity = Host.start();
        assertFalse(deleteItem(activity).isVisible());
        choose(activity, 1);
        assertTrue(Host.screen(activity) instanceof History);
        assertTrue(deleteItem(activity).isVisible());
        choose(activity, 2);
        assertTrue(Host.screen(activity) instanceof Setting);
        assertFalse(deleteItem(activity).isVisible());
        choose(activity, 0);
        assertTrue(Host.screen(activity) instanceof Measurement);
        assertFalse(deleteItem(activity).isVisible());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesAndVolumeKeysStepByOne() {
        MainActivity activity = Host.start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the finish prompt as a toast.
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.app_fifnish_ask), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing past two seconds expires the first press, so the next press only prompts
        // again.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        // A second press within the window finishes the activity.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // From max - 1, volume up reaches max and stays there; from 1, volume down reaches 0 and
        // stays there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        activity.dispatchKeyEvent(up);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(up);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        activity.dispatchKeyEvent(down);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(down);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
