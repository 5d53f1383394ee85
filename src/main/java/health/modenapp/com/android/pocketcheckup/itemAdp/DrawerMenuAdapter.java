/*
 * Builds menu rows: addData appends a MenuContainer holding a title and an image resource id.
 * initListItem then inflates and fills a row view for each item that has no view yet.
 */
package health.modenapp.com.android.pocketcheckup.itemAdp;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.container.BaseContainer;
import health.modenapp.com.android.pocketcheckup.container.MenuContainer;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter{
	public DrawerMenuAdapter( Context context, int textViewResourceId,ArrayList<BaseContainer> items)
	{
		super( context, textViewResourceId, items );
	}

	@Override
	public void SetListItem() {
	}

	@Override
	public void Parsing(Cursor c) {

	}
	@Override
	public void addData(String str, int img) {
		MenuContainer v = new MenuContainer();
		v.data = str;
		v.img = img;
		super.m_Items.add(v);
	}

	@Override
	public void initListItem() {
		LayoutInflater vi = ( LayoutInflater )super.m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// Starting at the current view count builds only newly added items and relies on both
		// lists growing in step. For example, with 3 views built and 5 items, only items 3 and 4
		// are inflated.
		for( int idx=m_ListView.size(); idx < super.m_Items.size(); idx++ )
		{
			MenuContainer data = (MenuContainer)super.m_Items.get(idx);
			View v = vi.inflate(R.layout.menu_list_layout, null);
			TextView string = (TextView) v.findViewById(R.id.menu_list_title);
			ImageView img = (ImageView) v.findViewById(R.id.menu_list_icon);
			string.setText(data.data);
			img.setImageResource(data.img);
			super.m_ListView.add(v);
		}
	}

	@Override
	public void deleteSelectItem() {

	}
}
