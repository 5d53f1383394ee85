/*
 * Shows a saved heart-rate measurement from history in a borderless popup. The caller fills the
 * fields through setValues, may set m_Fragment, and then shows the fragment. onCreateDialog reads
 * those fields into a ResultGraph and a summary line. setValues must run before the dialog is
 * created, because the fields are not kept in a Bundle and a recreated instance starts from their
 * defaults.
 */
package health.modenapp.com.android.pocketcheckup.Fragments.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.ResultGraph;
import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.R;

import java.util.ArrayList;

public class HistoryHRResultDialog extends DialogFragment {
    /**
     * Owner that closes this popup; it stays null unless the caller assigns it.
     */
    public History			m_Fragment			= null;

    private ResultGraph m_ResultGraph       = null;
    private TextView	m_ResultText		= null;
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

        // The list is cloned so later changes to the caller's list don't reach the graph; a null
        // list throws NullPointerException here.
        m_ArrValues         = (ArrayList<Integer>) arrV.clone();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Title removal has to come before setContentView, because the window rejects feature
        // requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the popup pass to the windows behind it instead of being blocked.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.history_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (ResultGraph)dialog.findViewById(R.id.history_result_graph);
        m_ResultGraph.setValues(m_strStartTime, m_strEndTime, m_iMaxValue, m_ArrValues);

        m_ResultText        = (TextView)dialog.findViewById(R.id.hr_history_result_text);
        // Shows the label and value with no unit, so a value of 72 gives the label followed by "
        // 72".
        m_ResultText.setText(String.format("%s %d", getString(R.string.str_popup_hr_result), m_iValue));

        dialog.findViewById(R.id.history_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An instance the framework recreates has no owner, so it closes itself.
                if (m_Fragment != null)
                    m_Fragment.closeSelectResultHR();
                else
                    dismiss();
            }
        });


        return dialog;
    }
}
