/*
 * Builds and manages a list of stress history rows. Parsing fills m_Items from a database cursor,
 * and SetListItem then inflates one tagged row view per item into m_ListView. Taps and checkbox
 * changes share two pieces of state: m_prevView holds the highlighted row, and m_arrSelectList
 * holds the checked containers. deleteSelectItem and setCheckAll work on that shared state.
 */
package health.modenapp.com.android.pocketcheckup.itemAdp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.container.BaseContainer;
import health.modenapp.com.android.pocketcheckup.container.History_ST_Container;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.db.DB_TABLE;

import java.util.ArrayList;

public class History_ST_Adapter extends BaseAdapter {
	public History m_HistoryFragment = null;
	private View m_prevView = null;
	private ArrayList<BaseContainer> m_arrSelectList = new ArrayList<BaseContainer>();

	public History_ST_Adapter(Context context, int textViewResourceId, ArrayList<BaseContainer> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public void initListItem() {
	}

	@Override
	public void addData(String str, int img) {
	}

	@Override
	public void SetListItem() {
		LayoutInflater vi = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int idx=0; idx<m_Items.size(); idx++) {
			History_ST_Container data = (History_ST_Container)m_Items.get(idx);
			// The row and its checkbox are both tagged with the same container. This lets
			// onDetail, onSelect and setCheckAll recover the record from either view.
			View v = vi.inflate(R.layout.history_list, null);
			v.setTag(data);
			TextView pk = (TextView) v.findViewById(R.id.list_pk);
			TextView hr = (TextView) v.findViewById(R.id.list_hr);
			TextView date = (TextView) v.findViewById(R.id.list_date);

			// Rows are numbered in descending order. With 3 items, the first row shows 3 and the
			// last shows 1.
			pk.setText(Integer.toString(m_Items.size()-idx));
			// The stress value is truncated, not rounded, so 42.7 is shown as "42%".
			hr.setText(String.format("%d%%", (int)data.stress));
			date.setText(String.format("%s %s", myUtility.getDayToString(data.date), data.time));

			v.setOnClickListener(onDetail);
			m_ListView.add(v);

			CheckBox check = (CheckBox) v.findViewById(R.id.list_check);
			check.setTag(data);
			check.setOnCheckedChangeListener(onSelect);
		}
	}



	@Override
	public void Parsing(Cursor c) {
		// A null or empty cursor adds nothing. Items are appended to m_Items without clearing what
		// is already there.
		if(c!=null && c.getCount() > 0) {

			c.moveToFirst();
			do {
				History_ST_Container container = new History_ST_Container();
				// The cursor must return numeric text for these columns, because parseInt and
				// parseFloat throw on anything else.
				container.pk = Integer.parseInt(c.getString(DB_TABLE.d_STRESS_PK));
				container.date = c.getString(DB_TABLE.d_STRESS_DATE);
				container.time = c.getString(DB_TABLE.d_STRESS_TIME);
				container.stress = Float.parseFloat(c.getString(DB_TABLE.d_STRESS_STRESS));
				m_Items.add(container);
			} while(c.moveToNext());
		}
	}

	public int getSelectItemCount() {
		return m_arrSelectList.size();
	}
	public void clearSelectItem() {
		m_arrSelectList.clear();
	}

	public View getSelectItemView() {
		return m_prevView;
	}

	@Override
	public void deleteSelectItem() {
		DB db = DB.GetInstance();
		db.open();
		for(int idx=0; idx<m_arrSelectList.size(); idx++) {
			// Each delete has its own try, so one failing row does not stop the rest from being
			// deleted. m_Items and m_ListView are not changed here.
			try {
				History_ST_Container data = (History_ST_Container)m_arrSelectList.get(idx);

				// Each selected container removes the "stress" row whose identity column equals
				// its pk.
				String query = "identity=" + data.pk;
				db.Delete("stress", query);

			} catch( Exception e ) {

			}
		}
		m_arrSelectList.clear();
		db.close();
	}
	public void setCheckAll(boolean bSelect) {
		// Clear
		m_arrSelectList.clear();

		for(int idx=0; idx<m_ListView.size(); idx++) {
			View v = m_ListView.get(idx);
			CheckBox check = (CheckBox)v.findViewById(R.id.list_check);
			// setChecked may already have added the item through onSelect
			check.setChecked(bSelect);
			// If a checkbox already holds the requested state, setChecked does not fire onSelect.
			// The explicit add restores that item after the clear, and the contains check stops a
			// second copy.
			if(bSelect && !m_arrSelectList.contains(v.getTag()))
				m_arrSelectList.add((BaseContainer)v.getTag());
		}

	}

	// First tap highlights a row, a second tap on the same row shows its result
	private View.OnClickListener onDetail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			History_ST_Container data = (History_ST_Container)v.getTag();
			if(data!=null) {
				if(m_prevView!=null) {
					History_ST_Container prev_data = (History_ST_Container)m_prevView.getTag();
					// Rows are matched by pk, not by view identity. m_HistoryFragment must be
					// assigned before a second tap reaches this call.
					if(prev_data.pk==data.pk) {
						m_HistoryFragment.viewSelectResultST(data);
					} else {
						m_prevView.setBackgroundColor(Color.WHITE);
					}
				}
				v.setBackgroundColor(0xFF97DD80);
				m_prevView = v;
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener onSelect = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				m_arrSelectList.add((BaseContainer)buttonView.getTag());
			} else {
				// remove matches the first equal entry in the list.
				m_arrSelectList.remove(buttonView.getTag());
			}
		}
	};
}
