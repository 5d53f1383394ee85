/*
 * Shows a fresh heart-rate measurement with Delete and Save buttons and can write it to the
 * heart_rate table. The caller loads the data with setValues, sets onClickListener and shows the
 * fragment. onCreateDialog builds the graph and text from those fields and hands both buttons to
 * the one listener. Nothing here calls saveHeartRateResult; its caller must make sure setValues
 * has run first, because the method reads the same fields.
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

import health.modenapp.com.android.pocketcheckup.CustomGraph.ResultGraph;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.db.DB;

import java.util.ArrayList;

public class MeasureHRResultDialog extends DialogFragment {
    private ResultGraph m_ResultGraph       = null;
    private TextView	m_ResultText		= null;
    /**
     * Serves both Delete and Save, so it must tell them apart by view id. It is attached only when
     * the dialog is built, so assign it before showing; if it is left null, neither button does
     * anything.
     */
    public View.OnClickListener onClickListener = null;

    private ArrayList<Integer> m_ArrValues       = null;
    private String              m_strStartTime      = "";
    private String              m_strEndTime        = "";
    private int                 m_iMaxValue         = 0;
    private int                 m_iValue            = 0;

    public void setValues(String startTime, String endTime, int maxValue, int value, ArrayList<Integer> arrV) {
        m_strStartTime      = startTime;
        m_strEndTime        = endTime;
        m_iMaxValue         = maxValue;
        m_iValue            = value;

        m_ArrValues         = (ArrayList<Integer>) arrV.clone();
    }

    /**
     * Stores the HR argument as given, separately from the m_iValue shown in the text. The date
     * comes from myUtility at save time, and the start and end times come from setValues.
     */
    public void saveHeartRateResult(int HR) {
        DB db = DB.GetInstance();
        db.open();
        ContentValues v = new ContentValues();
        v.put("hr", HR);
        v.put("date", myUtility.getDateToString());
        v.put("start_time", m_strStartTime);
        v.put("end_time", m_strEndTime);

        StringBuffer row = new StringBuffer();
        // A comma follows every sample, so [72, 75] becomes "72,75," and an empty list gives an
        // empty string.
        for (int idx = 0; idx < m_ArrValues.size(); ++idx) {
            row.append(String.format("%d,", m_ArrValues.get(idx)));
        }

        // Stored as bytes in the platform default charset rather than as text.
        v.put("hr_row", row.toString().getBytes());

        db.Insert("heart_rate", v);
        db.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.measure_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (ResultGraph)dialog.findViewById(R.id.result_graph);
        m_ResultGraph.setValues(m_strStartTime, m_strEndTime, m_iMaxValue, m_ArrValues);

        m_ResultText        = (TextView)dialog.findViewById(R.id.hr_result_text);
        m_ResultText.setText(String.format("%s %d bpm", getString(R.string.str_popup_hr_result), m_iValue));

        dialog.findViewById(R.id.result_delete).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.result_save).setOnClickListener(onClickListener);


        return dialog;
    }

}
