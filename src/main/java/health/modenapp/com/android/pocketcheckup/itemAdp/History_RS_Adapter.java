/*
 * Turns respiration_speed rows into a selectable history list. Parsing reads a cursor into
 * History_RS_Container items. SetListItem builds a row view per item, tagging the row and its
 * checkbox with it. A tap highlights a row, and tapping the highlighted row again asks the History
 * fragment to show that result. Ticked checkboxes fill a selection list that deleteSelectItem
 * removes from the database by primary key.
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
import health.modenapp.com.android.pocketcheckup.container.History_RS_Container;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.db.DB_TABLE;

import java.util.ArrayList;

public class History_RS_Adapter extends BaseAdapter {
	/**
	 * Must be assigned before a row is tapped twice; onDetail calls it directly.
	 */
	public History m_HistoryFragment = null;
	private View m_prevView = null;
	private ArrayList<BaseContainer> m_arrSelectList = new ArrayList<BaseContainer>();

	public History_RS_Adapter(Context context, int textViewResourceId, ArrayList<BaseContainer> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public void SetListItem() {
		LayoutInflater vi = (LayoutInflater) super.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Numbers run downward, so with 3 items the rows read 3, 2, 1. Each call appends views, so
		// ItemClear must come first when rebuilding.
		for (int idx = 0; idx < super.m_Items.size(); idx++) {
			History_RS_Container data = (History_RS_Container) super.m_Items.get(idx);

			View v = vi.inflate(R.layout.history_list, null);
			v.setTag(data);
			TextView pk = (TextView) v.findViewById(R.id.list_pk);
			TextView hr = (TextView) v.findViewById(R.id.list_hr);
			TextView date = (TextView) v.findViewById(R.id.list_date);
			pk.setText(Integer.toString(super.m_Items.size() - idx));
			// Shows the respiration value from the bpm column with the same "bpm" suffix and
			// layout as the heart-rate list.
			hr.setText(String.format("%d bpm", data.bpm));
			date.setText(String.format("%s %s", myUtility.getDayToString(data.date), data.time1));

			v.setOnClickListener(onDetail);
			super.m_ListView.add(v);

			CheckBox check = (CheckBox) v.findViewById(R.id.list_check);
			check.setTag(data);
			check.setOnCheckedChangeListener(onSelect);
		}
	}

	@Override
	public void Parsing(Cursor c) {
		// Positions assume every respiration_speed column in table order. The hr_row blob is not
		// read. A null or empty cursor adds nothing.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				History_RS_Container v = new History_RS_Container();
				v.pk = Integer.parseInt(c.getString(DB_TABLE.d_RESPIRATION_PK));
				v.date = c.getString(DB_TABLE.d_RESPIRATION_DATE);
				v.time1 = c.getString(DB_TABLE.d_RESPIRATION_TIME1);
				v.time2 = c.getString(DB_TABLE.d_RESPIRATION_TIME2);
				v.bpm = Integer.parseInt(c.getString(DB_TABLE.d_RESPIRATION_SPEED));
				super.m_Items.add(v);
			} while (c.moveToNext());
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
		for (int idx = 0; idx < m_arrSelectList.size(); idx++) {
			try
			{
				History_RS_Container v = (History_RS_Container) m_arrSelectList.get(idx);
				// For an item with pk 7, the clause is identity=7. A failure on one item is
				// swallowed and the loop continues.
				String query = DB_TABLE.f_RESPIRATION_PK + "=" + v.pk;
				db.Delete(DB_TABLE.RESPIRATION_SPEED, query);
			}
			catch( Exception e )
			{
			}
		}
		// Only the selection and connection are reset; the loaded items and views stay as they
		// were.
		m_arrSelectList.clear();
		db.close();
	}

	public void setCheckAll(boolean bSelect) {
		m_arrSelectList.clear();
		for (int idx = 0; idx < super.m_ListView.size(); idx++) {
			View v = m_ListView.get(idx);
			CheckBox check = (CheckBox) v.findViewById(R.id.list_check);
			// setChecked may already have added the item through onSelect
			check.setChecked(bSelect);
			if (bSelect && !m_arrSelectList.contains(v.getTag()))
				m_arrSelectList.add((BaseContainer) v.getTag());
		}
	}

	@Override
	public void initListItem() {
		;
	}

	@Override
	public void addData(String str, int img) {
		;
	}

	private View.OnClickListener onDetail = new View.OnClickListener() {
		public void onClick(View v) {
			History_RS_Container data = (History_RS_Container) v.getTag();
			if (data != null) {
				// A repeat tap on the same pk shows the result. Tapping another row restores the
				// old one to white before highlighting the new one.
				if (m_prevView != null) {
					History_RS_Container prev_data = (History_RS_Container) m_prevView.getTag();
					if (prev_data.pk == data.pk) {
						m_HistoryFragment.viewSelectResultRS(data);
					} else {
						m_prevView.setBackgroundColor(Color.WHITE);
					}
				}
				v.setBackgroundColor(0xFF97DD80);
				m_prevView = v;
			}
		}
	};

	/**
	 * Items are added on check and removed by equals on uncheck, keeping m_arrSelectList in step
	 * with the ticked boxes.
	 */
	private CompoundButton.OnCheckedChangeListener onSelect = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				m_arrSelectList.add((BaseContainer) buttonView.getTag());
			else
				m_arrSelectList.remove(buttonView.getTag());
		};
	};
}
