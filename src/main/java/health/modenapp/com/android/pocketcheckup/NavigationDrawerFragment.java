/*
 * Builds the drawer's list in code and reports choices to the hosting activity, which must
 * implement NavigationDrawerCallbacks and must call setUp after the view exists to bind the
 * DrawerLayout and the action-bar toggle. Every choice, whether made at creation or by a tap, goes
 * through selectItem: it stores the position, checks the row, closes the drawer, calls the
 * activity back and rebuilds the options menu. The callback is held only between onAttach and
 * onDetach. onConfigurationChanged and onOptionsItemSelected use the toggle, so they depend on
 * setUp having run.
 */
package health.modenapp.com.android.pocketcheckup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import health.modenapp.com.android.pocketcheckup.container.BaseContainer;
import health.modenapp.com.android.pocketcheckup.itemAdp.DrawerMenuAdapter;

import java.util.ArrayList;

/**
 * The navigation drawer: a list of Measurement, History and Setting, by position 0, 1 and 2.
 * Position 0 is chosen on first start; each choice closes the drawer and tells the activity.
 */
public class NavigationDrawerFragment extends Fragment
{
    /**
     * Implemented by the activity that holds this fragment.
     */
    public static interface NavigationDrawerCallbacks
    {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast requires the host to implement NavigationDrawerCallbacks; any other host fails
        // here with a ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The drawer toggle in the action bar needs the options menu calls.
        setHasOptionsMenu(true);
        // onAttach has already run, so the callback is set, but the list does not exist yet and
        // only the stored position is kept; onCreateView applies the row check later.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.DKGRAY);
        // Single choice mode lets setItemChecked highlight one row at a time.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });
        // The adapter starts from an empty list, and the order of the addData calls sets positions
        // 0, 1 and 2, which are the same numbers passed to the callback.
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(getActivity(), R.layout.menu_list_layout, new ArrayList<BaseContainer>());
        adapter.addData(getString(R.string.menu_measurement), android.R.drawable.ic_menu_camera);
        adapter.addData(getString(R.string.menu_history), android.R.drawable.ic_menu_recent_history);
        adapter.addData(getString(R.string.menu_setting), android.R.drawable.ic_menu_preferences);
        adapter.initListItem();
        mDrawerListView.setAdapter(adapter);
        // Re-applies the position stored by the selectItem call in onCreate, which ran before this
        // list existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen()
    {
        // Returns false until setUp has supplied the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout that holds this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        // The view found here is the drawer that isDrawerOpen and closeDrawer act on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // Rebuilding the menu on both close and open lets the activity change its actions
                // to suit the drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position)
    {
        mCurrentSelectedPosition = position;
        // These null checks let selectItem run from onCreate, before the list and setUp exist, and
        // after onDetach has cleared the callback.
        if (mDrawerListView != null)
            mDrawerListView.setItemChecked(position, true);
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null)
            mCallbacks.onNavigationDrawerItemSelected(position);
        // MainActivity shows the Delete action on History only, so its menu is built again.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home button press and returns true; any other item falls through
        // to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
