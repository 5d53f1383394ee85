/*
 * Shows a fresh stress score with Delete and Save buttons and can store it in the stress table.
 * The caller sets the score with setValues and assigns onClickListener before showing.
 * onCreateDialog passes the score to a StressGraph and attaches the one listener to both buttons.
 * saveStressResult writes only the score plus a date and a start time obtained at save time.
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

import health.modenapp.com.android.pocketcheckup.CustomGraph.StressGraph;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.db.DB;

public class MeasureSTResultDialog extends DialogFragment {
    private StressGraph m_ResultGraph       = null;
    public View.OnClickListener onClickListener = null;

    /**
     * Zero until setValues runs; both the graph and the saved row read it.
     */
    private float m_fStress = 0.0f;

    public void setValues(float fStress) {
        m_fStress = fStress;
    }

    public void saveStressResult() {
        DB db = DB.GetInstance();
        db.open();

        ContentValues v = new ContentValues();
        v.put("date", myUtility.getDateToString());
        // No start or end time is passed in, unlike the other results; the start time is taken
        // from myUtility when the row is saved.
        v.put("start_time", myUtility.getCurrentTime(0));
        v.put("stress_value", m_fStress);

        db.Insert("stress", v);
        db.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.measure_stress_result_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_ResultGraph       = (StressGraph)dialog.findViewById(R.id.stress_result_graph);
        m_ResultGraph.setStress(m_fStress);

        dialog.findViewById(R.id.stress_result_delete).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.stress_result_save).setOnClickListener(onClickListener);
        return dialog;
    }

}
