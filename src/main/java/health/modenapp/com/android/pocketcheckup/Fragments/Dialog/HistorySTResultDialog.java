/*
 * Shows a stored stress score from history as a StressGraph in a transparent, titleless popup.
 * setValues must be called before the dialog is created, because onCreateDialog reads m_fStress
 * only at that point and later calls don't reach a graph that is already built. Closing goes
 * through the History owner when m_Fragment is set, and through dismiss otherwise.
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

import health.modenapp.com.android.pocketcheckup.CustomGraph.StressGraph;
import health.modenapp.com.android.pocketcheckup.Fragments.History;
import health.modenapp.com.android.pocketcheckup.R;

public class HistorySTResultDialog extends DialogFragment {
    public History			m_Fragment			= null;

    private StressGraph m_ResultGraph       = null;

    /**
     * Zero until setValues runs, so a dialog built without that call shows a score of 0.
     */
    private float m_fStress = 0.0f;

    public void setValues(float fStress) {
        m_fStress = fStress;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Lets taps outside the popup reach the screen behind it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.history_stress_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (StressGraph)dialog.findViewById(R.id.stress_history_result_graph);
        m_ResultGraph.setStress(m_fStress);

        dialog.findViewById(R.id.stress_history_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An instance the framework recreates has no owner, so it closes itself.
                if (m_Fragment != null)
                    m_Fragment.closeSelectResultST();
                else
                    dismiss();
            }
        });


        return dialog;
    }
}
