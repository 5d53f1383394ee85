/*
 * Shows a fresh respiration measurement with Delete and Save buttons and can record it in the
 * respiration_speed table. setValues copies the times, the bpm count and a list of long samples.
 * onCreateDialog reads the count for the graph and text, and saveRespirationResult writes the
 * count, the times and the samples. setValues has to run before either of them, because the sample
 * list is null until then.
 */
package health.modenapp.com.android.pocketcheckup.Fragments.Dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationResultGraph;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.db.DB;

import java.util.ArrayList;

public class MeasureRSResultDialog extends DialogFragment {
    private RespirationResultGraph m_ResultGraph       = null;
    private TextView	m_ResultText		= null;
    /**
     * One listener serves both buttons, so it must check the clicked view's id. It is attached
     * when the dialog is built, so set it before showing.
     */
    public View.OnClickListener onClickListener = null;

    private ArrayList<Long> m_ArrValues       = null;
    private String              m_strStartTime      = "";
    private String              m_strEndTime        = "";
    private int m_iBpm = 0;

    public void setValues(String startTime, String endTime, int bpm, ArrayList<Long> arrV) {
        m_strStartTime      = startTime;
        m_strEndTime        = endTime;

        m_iBpm          = bpm;

        m_ArrValues     = (ArrayList<Long>) arrV.clone();
    }

    /**
     * Opens the database, inserts one row and then closes it; the date comes from
     * myUtility.getDateToString at the moment this runs.
     */
    public void saveRespirationResult() {
        DB db = DB.GetInstance();
        db.open();
        ContentValues v = new ContentValues();
        v.put("bpm", m_iBpm);
        v.put("date", myUtility.getDateToString());
        v.put("start_time", m_strStartTime);
        v.put("end_time", m_strEndTime);

        StringBuffer row = new StringBuffer();
        for (int idx = 0; idx < m_ArrValues.size(); ++idx) {
            // Long values format with %d just like ints, so samples 1200 and 3400 give
            // "1200,3400," with a trailing comma.
            row.append(String.format("%d,", m_ArrValues.get(idx)));
        }

        // In this table too the samples go into a column named hr_row, encoded with the platform
        // default charset.
        v.put("hr_row", row.toString().getBytes());

        db.Insert("respiration_speed", v);
        db.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.measure_respiration_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (RespirationResultGraph)dialog.findViewById(R.id.respiration_result_graph);
        m_ResultGraph.setValue(m_iBpm);

        m_ResultText        = (TextView)dialog.findViewById(R.id.respiration_result_text);
        m_ResultText.setText(String.format("%s %d bpm", getString(R.string.str_popup_respiration_result), m_iBpm));

        dialog.findViewById(R.id.respiration_result_delete).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.respiration_result_save).setOnClickListener(onClickListener);


        return dialog;
    }

}
