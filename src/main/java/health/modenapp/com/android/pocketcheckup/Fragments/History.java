/*
 * Lists the stored heart-rate, respiration and stress records and lets the user view, count and
 * delete them. onCreateView fills three adapters from their tables, newest identity first, and
 * sets up a three-page ViewPager whose pages act as a menu. After each page change, finishUpdate
 * makes only the matching list visible and lights the matching dot. That visibility is the shared
 * state that getSelectItemCount and deleteList test to choose which list to act on. The three
 * result-dialog fields allow at most one detail dialog at a time, and only the close methods reset
 * them.
 */
package health.modenapp.com.android.pocketcheckup.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.CustomViewpager;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.HistoryHRResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.HistoryRSResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.HistorySTResultDialog;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.container.History_HR_Container;
import health.modenapp.com.android.pocketcheckup.container.History_RS_Container;
import health.modenapp.com.android.pocketcheckup.container.History_ST_Container;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.itemAdp.BaseAdapter;
import health.modenapp.com.android.pocketcheckup.itemAdp.History_HR_Adapter;
import health.modenapp.com.android.pocketcheckup.itemAdp.History_RS_Adapter;
import health.modenapp.com.android.pocketcheckup.itemAdp.History_ST_Adapter;

import java.util.ArrayList;

public class History extends Fragment
{
    private View m_RootView = null;

    /**
     * Index of the current pager page: 0 is heart rate, 1 respiration, 2 stress; finishUpdate
     * overwrites it with the pager's current item.
     */
    private int m_iMenuPos = 1;

    /**
     * Icon views of the pager pages, each assigned when its page is instantiated: m_menuCenter
     * holds page 0, m_menuLeft page 1, m_menuRight page 2.
     */
    private ImageView m_menuLeft = null;
    private ImageView m_menuCenter = null;
    private ImageView m_menuRight = null;

    private CustomViewpager m_ViewPager = null;
    /**
     * One dot per pager page, created by createDotPanel and switched by selectDot.
     */
    private ImageView[] m_DotPanel = null;

    private ListView m_HeartRateListView = null;
    /**
     * The adapters are held as BaseAdapter so deleteList and the load methods can use the shared
     * calls; they are cast to their concrete type for getSelectItemCount.
     */
    private BaseAdapter m_HeartRateItemAdp = null;

    private ListView m_RespirationListView = null;
    private BaseAdapter m_RespirationItemAdp = null;

    private ListView m_StressListView = null;
    private BaseAdapter m_StressItemAdp = null;

    /**
     * At most one of these is non-null, because each view method opens a dialog only while all
     * three are null.
     */
    private HistoryHRResultDialog m_HRResult = null;
    private HistoryRSResultDialog m_RSResult = null;
    private HistorySTResultDialog m_STResult = null;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        m_RootView = inflater.inflate(R.layout.fragment_history, container, false);

        m_HeartRateListView = (ListView)m_RootView.findViewById(R.id.history_heart_rate_listview);
        // Each adapter starts with an empty list and is filled by its load method below; it also
        // gets a reference to this fragment.
        m_HeartRateItemAdp = new History_HR_Adapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((History_HR_Adapter)m_HeartRateItemAdp).m_HistoryFragment = this;
        m_HeartRateListView.setAdapter(m_HeartRateItemAdp);

        m_RespirationListView = (ListView)m_RootView.findViewById(R.id.history_respiration_listview);
        m_RespirationItemAdp = new History_RS_Adapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((History_RS_Adapter)m_RespirationItemAdp).m_HistoryFragment = this;
        m_RespirationListView.setAdapter(m_RespirationItemAdp);

        m_StressListView = (ListView)m_RootView.findViewById(R.id.history_stress_listview);
        m_StressItemAdp = new History_ST_Adapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((History_ST_Adapter)m_StressItemAdp).m_HistoryFragment = this;
        m_StressListView.setAdapter(m_StressItemAdp);

        // The loads run only after all three adapters exist, since each one writes into its own
        // adapter.
        loadHeartRate();
        loadRespiration();
        loadStress();

        // Three dots to match the three pages returned by getCount.
        m_DotPanel = new ImageView[3];
        LinearLayout layout = (LinearLayout)m_RootView.findViewById(R.id.dot_panel);
        createDotPanel(getActivity(), layout, m_DotPanel, 3);

        m_ViewPager = (CustomViewpager)m_RootView.findViewById(R.id.menu_pager);
        // The adapter is attached last: finishUpdate reads m_ViewPager, m_DotPanel and the three
        // list views, so they must already be assigned.
        m_ViewPager.setAdapter(new PagerAdapterClass(getActivity().getApplicationContext()));

        return m_RootView;
    }


    /**
     * Pager adapter with three fixed pages, each showing one menu icon; its finishUpdate is what
     * switches the visible list.
     */
    private class PagerAdapterClass extends PagerAdapter
    {
        private LayoutInflater mInflater;


        public PagerAdapterClass(Context c)
        {
            super();
            mInflater = LayoutInflater.from(c);
        }


        @Override
        public int getCount()
        {
            return 3;
        }


        /**
         * Inflates a page by position and adds it to the pager; any position outside 0..2 adds
         * nothing and returns null. Building page 0 also sets m_iMenuPos to 1, which the next
         * finishUpdate replaces with the current item.
         */
        @Override
        public Object instantiateItem(View pager, int position)
        {
            View v = null;

            if (position == 0)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);

                m_menuCenter = (ImageView) v.findViewById(R.id.menu_pager_icon);
                m_menuCenter.setImageResource(R.drawable.hr_icon);

                ((ViewPager) pager).addView(v, 0);

                m_iMenuPos = 1;
            }
            else if (position == 1)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);

                m_menuLeft = (ImageView) v.findViewById(R.id.menu_pager_icon);
                m_menuLeft.setImageResource(R.drawable.respiration_icon);

                ((ViewPager) pager).addView(v, 0);
            }
            else if (position == 2)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);

                m_menuRight = (ImageView) v.findViewById(R.id.menu_pager_icon);
                m_menuRight.setImageResource(R.drawable.stress_icon);

                ((ViewPager) pager).addView(v, 0);
            }

            return v;
        }


        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(View pager, int position, Object view)
        {
            ((ViewPager) pager).removeView((View)view);
        }


        @Override
        public boolean isViewFromObject(View pager, Object obj)
        {
            return pager == obj;
        }


        /**
         * Nothing is restored, matching saveState, which saves nothing.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }


        @Override
        public Parcelable saveState()
        {
            return null;
        }


        @Override
        public void startUpdate(View container)
        {
        }


        /**
         * Runs after the pager finishes a round of page changes. Swiping to page 2, for example,
         * sets m_iMenuPos to 2, turns dot 2 on and the others off, shows the stress list and hides
         * the heart-rate and respiration lists.
         */
        @Override
        public void finishUpdate(View container)
        {
            int p = m_ViewPager.getCurrentItem();

            m_iMenuPos = p;

            selectDot(m_DotPanel, p);

            if (m_iMenuPos == 0)
            {
                m_HeartRateListView.setVisibility(View.VISIBLE);
                m_RespirationListView.setVisibility(View.GONE);
                m_StressListView.setVisibility(View.GONE);
            }
            else if (m_iMenuPos == 1)
            {
                m_HeartRateListView.setVisibility(View.GONE);
                m_RespirationListView.setVisibility(View.VISIBLE);
                m_StressListView.setVisibility(View.GONE);
            }
            else if (m_iMenuPos == 2)
            {
                m_StressListView.setVisibility(View.VISIBLE);
                m_HeartRateListView.setVisibility(View.GONE);
                m_RespirationListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Empties the layout, then adds count dots with wrap-content size, a left margin of 10 pixels,
     * centered gravity and the off image. img must hold at least count entries.
     */
    private void createDotPanel(Context context, LinearLayout layout, ImageView[] img, int count)
    {
        layout.removeAllViews();

        for(int i=0; i<count; i++)
        {
            img[i] = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.leftMargin = 10;
            params.gravity = Gravity.CENTER;

            img[i].setLayoutParams(params);
            img[i].setImageResource(R.drawable.pager_mark_off);
            layout.addView(img[i]);
        }
    }


    /**
     * Turns on the dot at position and turns off every other one; a position outside the array
     * leaves all dots off.
     */
    private void selectDot(ImageView[] img, int position)
    {
        for(int i=0; i<img.length; i++)
        {
            if(i == position)
            {
                img[i].setImageResource(R.drawable.pager_mark_on);
            }
            else
            {
                img[i].setImageResource(R.drawable.pager_mark_off);
            }
        }
    }


    /**
     * Checks the heart-rate, respiration and stress lists in that order and asks the first visible
     * one for its selected count; returns 0 when none is visible.
     */
    public int getSelectItemCount()
    {
        if (m_HeartRateListView.getVisibility() == View.VISIBLE)
        {
            return ((History_HR_Adapter)m_HeartRateItemAdp).getSelectItemCount();
        }
        else if (m_RespirationListView.getVisibility() == View.VISIBLE)
        {
            return ((History_RS_Adapter)m_RespirationItemAdp).getSelectItemCount();
        }
        else if (m_StressListView.getVisibility() == View.VISIBLE)
        {
            return ((History_ST_Adapter)m_StressItemAdp).getSelectItemCount();
        }

        return 0;
    }


    /**
     * Acts only on the visible list: it deletes the selected items, clears the adapter's item data
     * and its shown rows, then reloads the rows from that list's table. With no visible list it
     * does nothing.
     */
    public void deleteList()
    {
        if (m_HeartRateListView.getVisibility() == View.VISIBLE)
        {
            m_HeartRateItemAdp.deleteSelectItem();
            m_HeartRateItemAdp.ItemClear();
            m_HeartRateItemAdp.clear();
            loadHeartRate();
        }
        else if (m_RespirationListView.getVisibility() == View.VISIBLE)
        {
            m_RespirationItemAdp.deleteSelectItem();
            m_RespirationItemAdp.ItemClear();
            m_RespirationItemAdp.clear();
            loadRespiration();
        }
        else if (m_StressListView.getVisibility() == View.VISIBLE)
        {
            m_StressItemAdp.deleteSelectItem();
            m_StressItemAdp.ItemClear();
            m_StressItemAdp.clear();
            loadStress();
        }
    }


    /**
     * Opens the heart-rate detail dialog only when no detail dialog of any kind is open. The
     * dialog gets this fragment, the record's two times, the fixed value 200, the hr value and the
     * list parsed from the record's row string.
     */
    public void viewSelectResultHR(History_HR_Container select)
    {
        if (m_HRResult == null && m_RSResult == null && m_STResult == null)
        {
            m_HRResult = new HistoryHRResultDialog();
            m_HRResult.m_Fragment = this;
            m_HRResult.setValues(select.time1, select.time2, 200, select.hr, myUtility.getListFromString(select.row));
            m_HRResult.show(getFragmentManager(), "");
        }
    }


    /**
     * Same guard as viewSelectResultHR; the respiration dialog gets the two times and the bpm
     * value.
     */
    public void viewSelectResultRS(History_RS_Container select)
    {
        if (m_HRResult == null && m_RSResult == null && m_STResult == null)
        {
            m_RSResult = new HistoryRSResultDialog();
            m_RSResult.m_Fragment = this;
            m_RSResult.setValues(select.time1, select.time2, select.bpm);
            m_RSResult.show(getFragmentManager(), "");
        }
    }


    /**
     * Same guard as viewSelectResultHR; the stress dialog gets only the stress value.
     */
    public void viewSelectResultST(History_ST_Container select)
    {
        if (m_HRResult == null && m_RSResult == null && m_STResult == null)
        {
            m_STResult = new HistorySTResultDialog();
            m_STResult.m_Fragment = this;
            m_STResult.setValues(select.stress);
            m_STResult.show(getFragmentManager(), "");
        }
    }


    /**
     * Dismisses the dialog if present and always clears the field, so the view methods can open a
     * dialog again; repeated calls do no harm.
     */
    public void closeSelectResultHR()
    {
        if (m_HRResult != null)
        {
            m_HRResult.dismiss();
        }

        m_HRResult = null;
    }


    public void closeSelectResultRS()
    {
        if (m_RSResult != null)
        {
            m_RSResult.dismiss();
        }

        m_RSResult = null;
    }


    public void closeSelectResultST()
    {
        if (m_STResult != null)
        {
            m_STResult.dismiss();
        }

        m_STResult = null;
    }


    /**
     * Opens the shared DB instance and queries every heart_rate row, highest identity first. The
     * adapter parses the cursor, rebuilds its list and refreshes the view. Any exception is
     * swallowed, leaving whatever the adapter already held, and the cursor is closed in finally
     * before the DB is closed.
     */
    private void loadHeartRate()
    {
        DB db = DB.GetInstance();
        db.open();

        Cursor c = null;

        try
        {
            String query = "select * from heart_rate order by identity desc";
            c = db.rawQuery(query, null);

            m_HeartRateItemAdp.Parsing(c);
            m_HeartRateItemAdp.SetListItem();
            m_HeartRateItemAdp.notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (c != null)  c.close();
        }

        db.close();
    }


    /**
     * Same steps as loadHeartRate, reading the respiration_speed table into the respiration
     * adapter.
     */
    private void loadRespiration()
    {
        DB db = DB.GetInstance();
        db.open();

        Cursor c = null;

        try
        {
            String query = "select * from respiration_speed order by identity desc";
            c = db.rawQuery(query, null);

            m_RespirationItemAdp.Parsing(c);
            m_RespirationItemAdp.SetListItem();
            m_RespirationItemAdp.notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (c != null)  c.close();
        }

        db.close();
    }


    /**
     * Same steps as loadHeartRate, reading the stress table into the stress adapter.
     */
    private void loadStress()
    {
        DB db = DB.GetInstance();
        db.open();

        Cursor c = null;

        try
        {
            String query = "select * from stress order by identity desc";
            c = db.rawQuery(query, null);

            m_StressItemAdp.Parsing(c);
            m_StressItemAdp.SetListItem();
            m_StressItemAdp.notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (c != null)  c.close();
        }

        db.close();
    }
}
