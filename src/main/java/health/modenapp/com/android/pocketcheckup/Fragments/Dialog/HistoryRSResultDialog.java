/*
 * Shows a saved respiration result from history in a titleless, transparent popup. setValues
 * stores a start time, an end time and a breaths-per-minute count. onCreateDialog passes the count
 * to a RespirationResultGraph and to a text line ending in "bpm". The OK button asks the History
 * owner to close the popup, or dismisses it directly when no owner is set.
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

import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationResultGraph;
import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.R;

import java.util.ArrayList;

public class HistoryRSResultDialog extends DialogFragment {
    public History			m_Fragment			= null;

    private RespirationResultGraph m_ResultGraph       = null;
    private TextView	m_ResultText		= null;
    private ArrayList<Integer> m_ArrValues       = null;
    private String              m_strStartTime      = "";
    private String              m_strEndTime        = "";
    private int m_iBpm = 0;

    public void setValues(String startTime, String endTime, int bpm) {
        m_strStartTime      = startTime;
        m_strEndTime        = endTime;

        m_iBpm = bpm;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The feature request comes first because it is refused after setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The layout must contain the graph, text and OK ids looked up below; a missing id makes
        // findViewById return null, and the next call on it throws.
        dialog.setContentView(R.layout.history_respiration_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (RespirationResultGraph)dialog.findViewById(R.id.respiration_history_result_graph);
        m_ResultGraph.setValue(m_iBpm);

        m_ResultText        = (TextView)dialog.findViewById(R.id.respiration_history_result_text);
        // For a bpm of 15 the text reads the label followed by " 15 bpm".
        m_ResultText.setText(String.format("%s %d bpm", getString(R.string.str_popup_respiration_result), m_iBpm));

        dialog.findViewById(R.id.respiration_history_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An instance the framework recreates has no owner, so it closes itself.
                if (m_Fragment != null)
                    m_Fragment.closeSelectResultRS();
                else
                    dismiss();
            }
        });


        return dialog;
    }
}
