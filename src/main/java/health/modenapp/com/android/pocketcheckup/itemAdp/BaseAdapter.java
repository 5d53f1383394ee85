/*
 * Base for list adapters that keep a data list (m_Items) and a parallel list of prebuilt row views
 * (m_ListView). Subclasses fill m_Items and build one view per item. getView then hands back the
 * stored view by position.
 */
package health.modenapp.com.android.pocketcheckup.itemAdp;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import health.modenapp.com.android.pocketcheckup.container.BaseContainer;

import java.util.ArrayList;

public abstract class BaseAdapter extends ArrayAdapter<BaseContainer>
{
	protected Context m_Context;
	protected ArrayList<BaseContainer> m_Items;
	protected ArrayList<View> m_ListView;
	public int m_iMaxCount = 0;

	public abstract void Parsing(Cursor c);
	public abstract void SetListItem();
	public abstract void initListItem();
	public abstract void addData(String str, int img);
	public abstract void deleteSelectItem();

	public BaseAdapter( Context context, int textViewResourceId,  ArrayList<BaseContainer> items)
	{
		super( context, textViewResourceId, items );

		m_Context = context;
		m_Items = items;
		m_ListView = new ArrayList<View>();
	}
	public void ItemClear()
	{
		m_Items.clear();
		m_ListView.clear();
	}

	public void setMaxCount(String table, String column) {

	}

	/**
	 * Ignores convertView, so m_ListView must already hold a view for every position the list
	 * requests.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		return m_ListView.get(position);
	}
	public int getMaxCount()
	{
		return m_iMaxCount;
	}
}
