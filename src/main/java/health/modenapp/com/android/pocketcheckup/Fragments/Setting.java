/*
 * Settings screen for two options kept in the option table: keep the screen on, and the
 * measurement time. Each listener writes its change to the table as soon as it happens, and the
 * keep-screen choice is applied to the activity window at once. onCreateView builds the views with
 * defaults, and each onResume then reloads the stored values over them.
 */
package health.modenapp.com.android.pocketcheckup.Fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.db.DB_TABLE;

import java.util.ArrayList;

public class Setting extends Fragment
{
    /**
     * Measurement durations in seconds. The table stores the spinner index into this array rather
     * than the seconds, so a stored 2 means 45 sec.
     */
    public static final int[] DEF_MEASUREMENT_TIME = {15, 30, 45, 60};


    private View m_RootView = null;

    private CheckBox m_ScreenOn = null;
    private Spinner m_HRTime = null;


    /**
     * Saves 1 or 0 in keep_screen, then adds or clears the window's keep-screen-on flag. It also
     * fires when loadOption calls setChecked with a value different from the current state, which
     * rewrites the same value.
     */
    private CompoundButton.OnCheckedChangeListener onScreenOn = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            DB db = DB.GetInstance();
            db.open();

            ContentValues v = new ContentValues();
            v.put("keep_screen", isChecked ? 1 : 0);
            db.Update("option", v, null);

            db.close();

            if (isChecked)
            {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };


    private AdapterView.OnItemSelectedListener onTimeSelection = new AdapterView.OnItemSelectedListener()
    {
        // Child 0 is the spinner's displayed item, recolored black and centered on each selection.
        // The stored value is the position, not the seconds.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            ((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView)parent.getChildAt(0)).setGravity(Gravity.CENTER);

            DB db = DB.GetInstance();
            db.open();

            ContentValues v = new ContentValues();
            v.put("measurement_time", position);
            db.Update("option", v, null);

            db.close();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_RootView = inflater.inflate(R.layout.fragment_setting, container, false);

        m_ScreenOn = (CheckBox)m_RootView.findViewById(R.id.option_screen_on);
        m_ScreenOn.setOnCheckedChangeListener(onScreenOn);

        m_HRTime = (Spinner)m_RootView.findViewById(R.id.option_hr_time);

        ArrayList<String> list = new ArrayList<>();

        // Builds one label per duration, for example "15 sec" for the first entry.
        for (int idx=0; idx<DEF_MEASUREMENT_TIME.length; idx++)
        {
            list.add(String.format("%d sec", DEF_MEASUREMENT_TIME[idx]));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        m_HRTime.setAdapter(dataAdapter);
        m_HRTime.setOnItemSelectedListener(onTimeSelection);
        // Starting selection only; onResume replaces it through loadOption, and each selection
        // change fires onTimeSelection, which writes its index to the table.
        m_HRTime.setSelection(0);

        return m_RootView;
    }


    @Override
    public void onResume()
    {
        // Reloading on every resume keeps the widgets matching the stored values after the
        // fragment returns to the foreground.
        loadOption();

        super.onResume();
    }


    /**
     * Reads the first option row; with no cursor or no rows, the widgets keep their current state.
     * Both columns are read as strings and parsed with Integer.parseInt, which throws on
     * non-numeric text. The stored measurement time is used directly as a spinner index, so it
     * must fall within 0..3.
     */
    private void loadOption()
    {
        DB db = DB.GetInstance();
        db.open();

        Cursor c = db.GetCursor("option", null, null);

        if (c != null && c.getCount() > 0)
        {
            c.moveToFirst();

            int screenOn = Integer.parseInt(c.getString(DB_TABLE.d_option_keep_screen));
            int hrTime = Integer.parseInt(c.getString(DB_TABLE.d_option_measurement_time));

            if (screenOn == 1)
            {
                m_ScreenOn.setChecked(true);
            }
            else
            {
                m_ScreenOn.setChecked(false);
            }

            m_HRTime.setSelection(hrTime);
        }

        if (c != null)  c.close();

        db.close();
    }
}
