/*
 * Hosts the app's Measurement, History and Setting screens in one container, swapping them when a
 * navigation drawer item is picked, and loads a banner ad. On creation it records the system
 * language in a static field, gives the DB singleton an adapter when it has none, and applies the
 * stored keep-screen-on option. The History fragment is held in a static field so both the options
 * menu and the static confirmation dialog can reach it to delete selected entries. Key handling
 * asks for a second Back press within two seconds before finishing, and maps the volume keys to
 * the media stream.
 */
package health.modenapp.com.android.pocketcheckup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.Fragments.Measurement;
import health.modenapp.com.android.pocketcheckup.Fragments.Setting;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.db.DBAdapter;
import health.modenapp.com.android.pocketcheckup.db.DB_TABLE;

import java.util.Locale;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
	/**
	 * Static so that the static MyFragmentDialog can call deleteList on it; it is set only when
	 * the History screen is chosen and cleared on every drawer selection.
	 */
	private static History m_HistoryFragment = null;
	/**
	 * Set from the system locale in onCreate; before that it reads "ko".
	 */
	public static String	g_strLanguageType = "ko";
	private enum EFRAGMENT_STATE
	{
		eMeasurement,
		eHistory,
		eSetting
	}
	
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Tracks which screen fills the container; onCreateOptionsMenu shows the first menu item only
     * for History.
     */
    private EFRAGMENT_STATE m_eFragmentState = EFRAGMENT_STATE.eMeasurement;
    
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Locale systemLocale 	= getResources().getConfiguration().locale;
        g_strLanguageType		= systemLocale.getLanguage();
        DB db 	= DB.GetInstance();
        // Assigns a new adapter only when BeingADP returns false, so an existing adapter is kept
        // when the activity is created again.
        if(!db.BeingADP())
        {
	        db.SetDBADP(new DBAdapter(this));
        }
        
        DB.createOption();
        
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        
        loadOption();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
    }
    /**
     * Reads the first row of the option table and keeps the screen on when its keep-screen column
     * parses to 1. The database is opened before the query and closed after the cursor is closed;
     * with no rows the window flags stay as they are.
     */
    private void loadOption()
    {
    	
    	DB db	= DB.GetInstance();
    	db.open();
    	Cursor cursor = db.GetCursor("option", null,  null);
    	if(cursor != null && cursor.getCount() > 0)
    	{
    		cursor.moveToFirst();
    		if(Integer.parseInt(cursor.getString(DB_TABLE.d_option_keep_screen)) == 1)
    		{
    			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		}
    	}
    	if(cursor != null)
    		cursor.close();
    	
    	db.close();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position)
    {
    	// Cleared first so a History fragment that is no longer shown cannot be used for deletion;
    	// positions other than 0 to 2 leave the container as it is.
    	m_HistoryFragment = null;
        // update the main content by replacing fragments
    	if(position == 0)
    	{
    		m_eFragmentState = EFRAGMENT_STATE.eMeasurement;
    		getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, new Measurement())
            .commit();
    	}
    	else if(position == 1)
    	{
    		m_eFragmentState = EFRAGMENT_STATE.eHistory;
    		m_HistoryFragment = new History();
    		getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, m_HistoryFragment)
            .commit();
    	}
    	else if(position == 2)
    	{
    		m_eFragmentState = EFRAGMENT_STATE.eSetting;
    		getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, new Setting())
            .commit();
    	}
        
    }

    public void restoreActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // While the drawer is open, the app menu is not inflated and the superclass result is
        // returned instead.
        if (!mNavigationDrawerFragment.isDrawerOpen()) 
        {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            if(m_eFragmentState != EFRAGMENT_STATE.eHistory)
            	menu.getItem(0).setVisible(false);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The delete action is consumed even when nothing happens; the confirmation appears only
		// on the History screen with at least one entry selected.
		if(item.getItemId() == R.id.action_delete )
		{
			if(m_HistoryFragment != null)
			{
				if(m_HistoryFragment.getSelectItemCount() > 0)
				{
					MyFragmentDialog dialog = new MyFragmentDialog();
					dialog.show(getSupportFragmentManager(), "");
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public static class MyFragmentDialog extends DialogFragment{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			 return new AlertDialog.Builder(getActivity())
	            .setMessage(getString(R.string.strDeleteconfirm))
	            .setPositiveButton(getString(R.string.str_popup_yes), new DialogInterface.OnClickListener() 
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                	// The reference is checked again because a drawer selection made after the
	                	// dialog opened clears it.
	                	if(m_HistoryFragment != null)
	                	{
	                		m_HistoryFragment.deleteList();
	                	}
	                }
	            })
	            .setNegativeButton(getString(R.string.str_popup_no), null)
	            .create();
		}
		
	}
	
	private boolean m_bFinishFlag = false;
    /**
     * Any message clears the finish flag; onKeyDown posts one two seconds after the first Back
     * press, which ends the window for a second press.
     */
    private Handler mHandler;
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                m_bFinishFlag = false;
            }
        };
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Repeat count 0 ignores the auto-repeat events sent while Back is held down.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if(!m_bFinishFlag)
            {
                Toast.makeText(getApplicationContext(),getString(R.string.app_fifnish_ask),Toast.LENGTH_SHORT).show();
                m_bFinishFlag = true;
                // Removing pending messages first keeps only one reset scheduled, so the
                // two-second window restarts from this press.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0,2000);
                return false;
            }
            else
            {
                // A second press inside the window finishes the activity and then falls through to
                // the superclass handler.
                finish();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int iCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int iMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Raises the media stream by one step, capped at its maximum; returning true keeps the
            // default volume handling from also running.
            iCurrentVolume++;
            if(iCurrentVolume > iMaxVolume)
                iCurrentVolume = iMaxVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iCurrentVolume,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int iCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Lowers the media stream by one step, floored at 0.
            iCurrentVolume--;
            if(iCurrentVolume < 0)
                iCurrentVolume = 0;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iCurrentVolume,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
}
