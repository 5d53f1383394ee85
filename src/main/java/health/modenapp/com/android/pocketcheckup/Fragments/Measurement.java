/*
 * Runs five self-checks on one screen, picked by swiping a pager: heart rate and stress through a
 * camera surface view, respiration through the accelerometer, BMI from typed height and weight,
 * and a color-vision picture quiz. The pager adapter's finishUpdate acts as the page-change hook.
 * It swaps which layouts, help image and button label are shown, and it holds the pager on heart
 * rate, respiration or stress while that check is running. The start button is routed by the
 * current page. The timed checks share one Timer and TimerTask pair that ticks every second and
 * posts to a Handler. Each run speaks a countdown, then measures, then ends by opening a result
 * dialog whose save and delete clicks come back to the same click listener. Stored options
 * (measurement length, last height and weight) are read from the DB on every resume, and an
 * accepted BMI entry is written back.
 */
package health.modenapp.com.android.pocketcheckup.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import health.modenapp.com.android.pocketcheckup.CustomGraph.BMIGraph;
import health.modenapp.com.android.pocketcheckup.CustomGraph.CustomViewpager;
import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationGraph;
import health.modenapp.com.android.pocketcheckup.CustomGraph.SigneGraph;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureHRResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureRSResultDialog;
import health.modenapp.com.android.pocketcheckup.Fragments.Dialog.MeasureSTResultDialog;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.BaseMeasureModule;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule.StressModule;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.cam_surfaceview;
import health.modenapp.com.android.pocketcheckup.R;
import health.modenapp.com.android.pocketcheckup.RespirationModule.RespirationModule;
import health.modenapp.com.android.pocketcheckup.Utility.TextToSpeak;
import health.modenapp.com.android.pocketcheckup.Utility.myUtility;
import health.modenapp.com.android.pocketcheckup.db.DB;
import health.modenapp.com.android.pocketcheckup.db.DB_TABLE;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the screen's fragment, it is the accelerometer listener, but it receives samples
 * only while a respiration run is in its measuring phase.
 */
public class Measurement extends Fragment implements SensorEventListener
{
    /**
     * Serves as both start and stop: its label switches to the stop string while a timed run is
     * active and back to the start string when the run ends or is cancelled.
     */
    private Button m_btnStartMeasurement = null;
    private TextToSpeak m_TextToSpeak = null;
    /**
     * Seconds left in the spoken countdown. Each start method resets it to 3 and each tick
     * decrements it, so successive ticks speak 3, 2, 1 and then Start.
     */
    private int m_iStartCount = 3;

    private ImageView m_helpImage = null;
    private LinearLayout m_bmiInputArea = null;
    private View m_RootView = null;

    private LinearLayout m_MeasureLayout1 = null;
    private LinearLayout m_MeasureLayout2 = null;
    /// heart rate
    private LinearLayout m_HeartRateInfoLayout = null;
    /**
     * One camera surface serves both heart rate and stress. It is created in onCreateView and
     * added to the camera frame.
     */
    private cam_surfaceview m_CameraSurface = null;
    private SigneGraph m_HRSigneGraph = null;
    private TextView m_MeasureHRTime = null;
    /// BMI
    private float m_fHeight = 0;
    private float m_fWeight = 0;
    private BMIGraph m_BMIInfo = null;
    private EditText m_BMIInputHeight = null;
    private EditText m_BMIInputWeight = null;
    /**
     * The height or weight field touched last, kept so the soft keyboard can be hidden through its
     * window token. It is null when there is no keyboard to hide.
     */
    private EditText m_CurrentEdit = null;
    /// Respiration
    private LinearLayout m_RespirationInfoLayout = null;
    private RespirationModule m_RespirationModule = null;
    private RespirationGraph m_RespirationGraph = null;
    private TextView m_MeasureRespirationTime = null;
    /// Stress
    private LinearLayout m_StressProgressLayout = null;
    private SeekBar m_StressProgress = null;
    private TextView m_StressProgressText = null;

    /**
     * At most one of each kind of result dialog is held. A new result dismisses and replaces it,
     * and its save or delete click clears the reference.
     */
    private MeasureHRResultDialog m_ResultDialog = null;
    private MeasureRSResultDialog m_RespirationResusltDialog = null;
    private MeasureSTResultDialog m_StressResultDialog = null;
    /// Color blind
    private ImageView m_ColorBlindImage = null;
    private Button m_ColorBlindCheck = null;
    private int m_iColorBlindPos = 0;
    private boolean m_bColorBlindCheck = true; // true : question image shown, false : answer image shown

    /**
     * One indicator per pager page, built by createDotPanel. selectDot turns on the dot for the
     * current page.
     */
    private ImageView[] m_DotPanel = null;
    private CustomViewpager m_ViewPager = null;

    private int m_iMenuPos; // 0 : heart rate, 1 : Respiration, 2 : stress, 3 : BMI, 4 : ColorBlind

    private enum E_MEASUREMENT_STATE
    { eCountDown, eMeasurement }
    /**
     * Phase of the running timed check. Tick handlers speak the countdown while in eCountDown and
     * switch to eMeasurement on the tick where the countdown reaches zero.
     */
    private E_MEASUREMENT_STATE m_eMeasurementState = E_MEASUREMENT_STATE.eCountDown;

    /**
     * Built with the looper of the thread that creates the fragment. The Timer thread posts every
     * tick here, so the views are changed on that thread and not on the Timer's.
     */
    private Handler m_Handler = new Handler();
    /**
     * A non-null Timer together with a non-null TimerTask is how the rest of the class detects
     * that a heart-rate, respiration or stress run is active. Every stop path cancels both and
     * sets both to null.
     */
    private Timer m_UpdateTimer = null;
    private TimerTask m_Updater = null;

    /**
     * Configured run length in seconds, set by loadOption. m_iCurrentTime holds the seconds left
     * and counts down from it during heart-rate and respiration runs.
     */
    private int m_iMeasurementTime = 0;
    private int m_iCurrentTime = 0;
    /**
     * Accelerometer source for respiration. The listener is registered only after the respiration
     * countdown and unregistered when that run stops.
     */
    private SensorManager mSM;
    private Sensor mAccSensor;

    /**
     * Handles the start button, the color-vision button and, through each result dialog's
     * onClickListener field, the dialogs' save and delete buttons, all dispatched by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId())
            {
                case R.id.measure_start: // 측정 시작
                    // The pager page decides what start does. Because finishUpdate keeps the pager
                    // on a running check's page, a second press reaches the same start method,
                    // which then stops the run.
                    if(0 == m_ViewPager.getCurrentItem())
                    {   // heart Rate
                        // Heart rate and stress share the camera surface, and this flag tells it
                        // which kind of run follows.
                        m_CameraSurface.setStress(false);
                        startHeartRate();
                    }
                    else if(1 == m_ViewPager.getCurrentItem())
                    {   // Respiration
                        startRespiration();
                    }
                    else if(2 == m_ViewPager.getCurrentItem())
                    {   // Stress

                        m_CameraSurface.setStress(true);
                        startStress();
                    }
                    else  if(3 == m_ViewPager.getCurrentItem())
                    {   // BMI
                        String strHeight = m_BMIInputHeight.getText().toString();
                        String strWeight = m_BMIInputWeight.getText().toString();

                        // Both fields must be non-empty before parsing. Text that is no number,
                        // such as a lone ".", a height or weight of 0 or less, a height above 250
                        // (cm) or a weight above 200 is rejected with a toast.
                        if( 0 < strHeight.length() && 0 < strWeight.length() )
                        {
                            float fHeight = 0.0f;
                            float fWeight = 0.0f;
                            try
                            {
                                fHeight = Float.parseFloat(strHeight);
                                fWeight = Float.parseFloat(strWeight);
                            }
                            catch (NumberFormatException e)
                            {
                                // Left at 0, so it is rejected below.
                            }

                            if( fHeight <= 0.0f || fWeight <= 0.0f || fHeight > 250.0f || fWeight > 200.0f )
                            {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wrong_input), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Valid values are kept in the fields, turned into a BMI on the
                                // graph, and then stored, in that order.
                                m_fHeight = fHeight;
                                m_fWeight = fWeight;
                                startBMI(m_fHeight, m_fWeight);
                                saveBMI(m_fHeight, m_fWeight);

                                // After a valid calculation the soft keyboard is hidden using the
                                // field that was touched last.
                                if(null != m_CurrentEdit)
                                {
                                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(m_CurrentEdit.getWindowToken(), 0);
                                    m_CurrentEdit = null;
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wrong_input), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.color_blind_check:
                    // Alternates between showing the answer for the current picture and moving on
                    // to the next question picture.
                    if(m_bColorBlindCheck)
                        checkColorBlind(m_iColorBlindPos);
                    else
                        setColorBlind();
                    break;
                case R.id.respiration_result_save:
                    // Saving asks the dialog to store its result before it closes. In either case
                    // the reference is dropped so the next run creates a fresh dialog.
                    if(null != m_RespirationResusltDialog)
                    {
                        m_RespirationResusltDialog.saveRespirationResult();
                        m_RespirationResusltDialog.dismiss();
                    }
                    m_RespirationResusltDialog = null;
                    break;
                case R.id.respiration_result_delete:
                    if(null != m_RespirationResusltDialog)
                        m_RespirationResusltDialog.dismiss();
                    m_RespirationResusltDialog = null;
                    break;
                case R.id.result_save:
                    if(null != m_ResultDialog)
                    {
                        // The average heart rate is read from the camera surface at the moment of
                        // saving, not when the dialog was opened.
                        m_ResultDialog.saveHeartRateResult(m_CameraSurface.getAvgHR());
                        m_ResultDialog.dismiss();
                    }
                    m_ResultDialog = null;
                    break;
                case R.id.result_delete:
                    if(null != m_ResultDialog)
                        m_ResultDialog.dismiss();
                    m_ResultDialog = null;
                    break;
                case R.id.stress_result_save:
                    if(null != m_StressResultDialog)
                    {
                        m_StressResultDialog.saveStressResult();
                        m_StressResultDialog.dismiss();
                    }
                    m_StressResultDialog = null;
                    break;
                case R.id.stress_result_delete:
                    if(null != m_StressResultDialog)
                        m_StressResultDialog.dismiss();
                    m_StressResultDialog = null;
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Only records which field was touched. Returning false leaves the EditText's normal
            // focus and cursor handling in place.
            m_CurrentEdit = (EditText)v;
            return false;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // A press that reaches the root view hides the soft keyboard if a field was being
            // edited. Returning false means the touch is not consumed.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(null != m_CurrentEdit)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_CurrentEdit.getWindowToken(), 0);
                    m_CurrentEdit = null;

                }
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        m_RootView = inflater.inflate(R.layout.fragment_measurement, container, false);
        m_RootView.setOnTouchListener(onTouchListener);
        m_TextToSpeak = new TextToSpeak(getActivity().getApplicationContext());
        // Five dots, one per pager page. This count must match PagerAdapterClass.getCount and the
        // page numbers used in finishUpdate.
        m_DotPanel = new ImageView[5];

        LinearLayout layout = (LinearLayout)m_RootView.findViewById(R.id.dot_panel);
        createDotPanel(getActivity(), layout, m_DotPanel, 5);
        m_ViewPager = (CustomViewpager)m_RootView.findViewById(R.id.menu_pager);
        m_ViewPager.setAdapter(new PagerAdapterClass(getActivity().getApplicationContext()));

        m_btnStartMeasurement = (Button)m_RootView.findViewById(R.id.measure_start);
        m_btnStartMeasurement.setOnClickListener(onClick);

        m_MeasureLayout1 = (LinearLayout)m_RootView.findViewById(R.id.measure_layout1);
        m_MeasureLayout2 = (LinearLayout)m_RootView.findViewById(R.id.measure_layout2);
        m_HeartRateInfoLayout = (LinearLayout)m_RootView.findViewById(R.id.heart_rate_info);
        m_MeasureHRTime = (TextView)m_RootView.findViewById(R.id.hr_measure_time);
        m_HRSigneGraph = (SigneGraph)m_RootView.findViewById(R.id.hr_signe_graph);
        m_HRSigneGraph.setText(getString(R.string.str_hr_ready));

        m_BMIInfo = (BMIGraph)m_RootView.findViewById(R.id.bmi_graph);
        m_BMIInputHeight = (EditText)m_RootView.findViewById(R.id.bmi_input_height);
        m_BMIInputWeight = (EditText)m_RootView.findViewById(R.id.bmi_input_weight);
        m_BMIInputHeight.setOnTouchListener(onTouch);
        m_BMIInputWeight.setOnTouchListener(onTouch);

        m_RespirationInfoLayout = (LinearLayout)m_RootView.findViewById(R.id.respiration_info);
        m_RespirationGraph = (RespirationGraph)m_RootView.findViewById(R.id.respiration_graph);
        m_RespirationModule = new RespirationModule();
        // The respiration module is given the speaker, its count text view and its graph through
        // public fields, so it can update them itself.
        m_RespirationModule.speek = m_TextToSpeak;
        m_RespirationModule.m_CountText = (TextView)m_RootView.findViewById(R.id.respiration_measurement_state);
        m_RespirationGraph.setText(getString(R.string.str_hr_ready));
        m_RespirationModule.m_RespirationGraph = m_RespirationGraph;
        m_MeasureRespirationTime = (TextView)m_RootView.findViewById(R.id.respiration_measure_time);

        mSM = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer.
        mAccSensor = mSM.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        m_StressProgressLayout = (LinearLayout) m_RootView.findViewById(R.id.stress_progress_layout);
        m_StressProgress = (SeekBar) m_RootView.findViewById(R.id.stress_progress);
        // Disabled so the user cannot drag it; it only displays stress progress on a 0 to 100
        // scale.
        m_StressProgress.setEnabled(false);
        m_StressProgressText = (TextView)m_RootView.findViewById(R.id.stress_progress_text);
        m_StressProgress.setMax(100);
        m_StressProgress.setProgress(0);

        m_ColorBlindImage = (ImageView)m_RootView.findViewById(R.id.color_blind_img);
        m_ColorBlindCheck = (Button)m_RootView.findViewById(R.id.color_blind_check);
        m_ColorBlindCheck.setOnClickListener(onClick);
        m_iColorBlindPos = 0;
        // Shows the first question picture and sets the button to its check label.
        setColorBlind();

        m_helpImage = (ImageView)m_RootView.findViewById(R.id.help_image);
        m_bmiInputArea = (LinearLayout)m_RootView.findViewById(R.id.bmi_input_area);
        // heart Rate camera
        m_CameraSurface = new cam_surfaceview(getActivity().getApplicationContext());
        FrameLayout MainCameraFrame = (FrameLayout) m_RootView.findViewById(R.id.camera_view);
        MainCameraFrame.addView(m_CameraSurface);
        return m_RootView;
    }

    public View getRootView()
    {
        return m_RootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the run length and the saved height and weight on every resume, so changed
        // stored options take effect when the screen returns.
        loadOption();
        // Points the camera surface at the heart-rate graph and the bpm text view; this is redone
        // on every resume.
        m_CameraSurface.setUI(m_HRSigneGraph, (TextView)m_RootView.findViewById(R.id.hr_measurement_state));
    }

    public void onDestroy()
    {
        super.onDestroy();
        // If a timed run is still active, its timer is cancelled and the camera and flash are
        // turned off before the fragment goes away.
        if( null != m_UpdateTimer && null != m_Updater )
        {
            m_UpdateTimer.cancel();
            m_UpdateTimer = null;
            m_Updater.cancel();
            m_Updater = null;
            m_CameraSurface.offFlash();
            m_CameraSurface.stop();
        }

        // The listener is unregistered only when the respiration module reports it started, which
        // is the point where the listener was registered.
        if( true == m_RespirationModule.isStart() )
            mSM.unregisterListener(this);

        if( null != m_TextToSpeak )
        {
            m_TextToSpeak.release();
            m_TextToSpeak = null;
        }

        // These separate cancellations cover the case where only one of the timer pair is
        // non-null.
        if( null != m_UpdateTimer )
        {
            m_UpdateTimer.cancel();
            m_UpdateTimer = null;
        }
        if( null != m_Updater )
        {
            m_Updater.cancel();
            m_Updater = null;
        }
    }

    /**
     * Supplies five pages that all use the same layout with a different icon. Their order (heart
     * rate, respiration, stress, BMI, color vision) must match m_iMenuPos and the start-button
     * dispatch.
     */
    private class PagerAdapterClass extends PagerAdapter
    {
        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c)
        {
            super();
            mInflater = LayoutInflater.from(c);
        }

        public int getCount()
        {
            return 5;
        }

        @Override
        public Object instantiateItem(View pager, int position)
        {
            View v = null;
            if(position==0)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);
                ((ImageView)v.findViewById(R.id.menu_pager_icon)).setImageResource(R.drawable.hr_icon);
                ((ViewPager)pager).addView(v, 0);
            }
            else if(position==1)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);
                ((ImageView)v.findViewById(R.id.menu_pager_icon)).setImageResource(R.drawable.respiration_icon);
                ((ViewPager)pager).addView(v, 0);
            }
            else if(position == 2)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);
                ((ImageView)v.findViewById(R.id.menu_pager_icon)).setImageResource(R.drawable.stress_icon);
                ((ViewPager)pager).addView(v, 0);
            }
            else if(position == 3)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);
                ((ImageView)v.findViewById(R.id.menu_pager_icon)).setImageResource(R.drawable.bmi_icon);
                ((ViewPager)pager).addView(v, 0);
            }
            else if(position == 4)
            {
                v = mInflater.inflate(R.layout.menu_pager, null);
                ((ImageView)v.findViewById(R.id.menu_pager_icon)).setImageResource(R.drawable.color_blind);
                ((ViewPager)pager).addView(v, 0);
            }
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view)
        {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj)
        {
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {

        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
        }

        @Override
        public void finishUpdate(View arg0)
        {
            // finishUpdate runs after each pager update, including swipes, and is used here to
            // react to the page the pager settled on.
            int p = m_ViewPager.getCurrentItem();
            // keep the page while a measurement is running (camera scanning or measuring)
            if(m_iMenuPos == 0) // heart rate case
            {
                if(m_CameraSurface.getState() == BaseMeasureModule.STATUS_SCAN
                        || m_CameraSurface.getState() == BaseMeasureModule.STATUS_MEASURE
                        || (null != m_UpdateTimer && null != m_Updater))
                {
                    m_ViewPager.setCurrentItem(0, true);
                    return;
                }
            }
            else if(m_iMenuPos == 1)
            {
                if (m_RespirationModule.isStart()
                        || (null != m_UpdateTimer && null != m_Updater))
                {
                    m_ViewPager.setCurrentItem(1, true);
                    return;
                }
            }
            else if(m_iMenuPos == 2)
            {
                if(m_CameraSurface.getState() == BaseMeasureModule.STATUS_SCAN
                        || m_CameraSurface.getState() == BaseMeasureModule.STATUS_MEASURE
                        || (null != m_UpdateTimer && null != m_Updater))
                {
                    m_ViewPager.setCurrentItem(2, true);
                    return;
                }
            }

            // Reached only when no running check holds the page: the new page is committed and the
            // dots are redrawn.
            m_iMenuPos = p;
            selectDot(m_DotPanel, p);

            // Each page shows its own info layout and help image and hides the others. Heart rate
            // and stress share the heart-rate layout, and stress replaces the time text with the
            // progress bar.
            if(m_iMenuPos == 0)
            {
                m_MeasureLayout1.setVisibility(View.VISIBLE);
                m_MeasureLayout2.setVisibility(View.GONE);

                m_HeartRateInfoLayout.setVisibility(View.VISIBLE);
                m_BMIInfo.setVisibility(View.GONE);
                m_RespirationInfoLayout.setVisibility(View.GONE);
                m_bmiInputArea.setVisibility(View.GONE);

                m_helpImage.setVisibility(View.VISIBLE);
                m_helpImage.setImageResource(R.drawable.hr_help);
                m_btnStartMeasurement.setText(getText(R.string.str_measurement_start));
                m_MeasureHRTime.setText(getTimeToString(m_iMeasurementTime));

                ((TextView)m_RootView.findViewById(R.id.hr_measurement_state)).setText("0 bpm");
                m_MeasureHRTime.setVisibility(View.VISIBLE);
                m_StressProgressLayout.setVisibility(View.GONE);
            }
            else if(m_iMenuPos == 1)
            {
                m_MeasureLayout1.setVisibility(View.VISIBLE);
                m_MeasureLayout2.setVisibility(View.GONE);

                m_RespirationInfoLayout.setVisibility(View.VISIBLE);
                m_HeartRateInfoLayout.setVisibility(View.GONE);
                m_BMIInfo.setVisibility(View.GONE);
                m_bmiInputArea.setVisibility(View.GONE);
                m_helpImage.setVisibility(View.VISIBLE);
                m_helpImage.setImageResource(R.drawable.respiration_help);
                m_btnStartMeasurement.setText(getText(R.string.str_measurement_start));
            }
            else if(m_iMenuPos == 2)
            {
                m_MeasureLayout1.setVisibility(View.VISIBLE);
                m_MeasureLayout2.setVisibility(View.GONE);

                m_HeartRateInfoLayout.setVisibility(View.VISIBLE);
                m_BMIInfo.setVisibility(View.GONE);
                m_RespirationInfoLayout.setVisibility(View.GONE);
                m_bmiInputArea.setVisibility(View.GONE);

                m_helpImage.setVisibility(View.VISIBLE);
                m_helpImage.setImageResource(R.drawable.hr_help);
                m_btnStartMeasurement.setText(getText(R.string.str_measurement_start));

                ((TextView)m_RootView.findViewById(R.id.hr_measurement_state)).setText("0 bpm");
                m_StressProgress.setProgress(0);
                m_StressProgressText.setText("0%");
                m_MeasureHRTime.setVisibility(View.GONE);
                m_StressProgressLayout.setVisibility(View.VISIBLE);
            }
            else if(m_iMenuPos == 3)
            {
                m_MeasureLayout1.setVisibility(View.VISIBLE);
                m_MeasureLayout2.setVisibility(View.GONE);

                m_HeartRateInfoLayout.setVisibility(View.GONE);
                m_BMIInfo.setVisibility(View.VISIBLE);
                m_RespirationInfoLayout.setVisibility(View.GONE);
                m_bmiInputArea.setVisibility(View.VISIBLE);
                m_helpImage.setVisibility(View.GONE);

                // On the BMI page the start button calculates instead of starting a timer.
                m_btnStartMeasurement.setText(getText(R.string.str_measurement_calculate));
            }
            else if(m_iMenuPos == 4)
            {
                // Color vision uses the second measure layout on its own.
                m_MeasureLayout1.setVisibility(View.GONE);
                m_MeasureLayout2.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Clears the layout, then fills img with count new dots, all switched off; img must have at
     * least count slots. The left margin of 10 is in pixels, because LayoutParams margins are
     * pixel values.
     */
    private void createDotPanel(Context context, LinearLayout layout, ImageView[] img, int count)
    {
        layout.removeAllViews();

        for(int i=0; i<count; i++)
        {
            img[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.leftMargin = 10;

            params.gravity = Gravity.CENTER;
            img[i].setLayoutParams(params);
            img[i].setImageResource(R.drawable.pager_mark_off);
            layout.addView(img[i]);
        }
    }

    private void selectDot(ImageView[] img, int position)
    {
        // Turns on only the dot at position. A position outside 0 to length-1 leaves every dot
        // off.
        int n = img.length;
        for(int i=0; i<n; i++)
        {
            if(i == position)
                img[i].setImageResource(R.drawable.pager_mark_on);
            else
                img[i].setImageResource(R.drawable.pager_mark_off);

        }
    }

    private void startBMI(float fHeight, float fWeight)
    {
        // Height comes in centimeters and is converted to meters for weight divided by height
        // squared. For example, 170 and 65 give 1.7 × 1.7 = 2.89, and 65 / 2.89 ≈ 22.5.
        fHeight = fHeight / 100.0f;
        m_BMIInfo.setBMI(fWeight / (fHeight * fHeight));
    }

    /**
     * Writes the accepted height and weight into the option table, so loadOption can restore them
     * and recompute the BMI on a later resume. The DB is opened and closed around this single
     * update.
     */
    private void saveBMI(float fHeight, float fWeight)
    {
        DB db = DB.GetInstance();
        ContentValues v;
        db.open();

        v = new ContentValues();
        v.put("height", fHeight);
        v.put("weight", fWeight);

        db.Update("option", v, null);
        db.close();
    }

    /**
     * Shows the question picture at m_iColorBlindPos and sets the button to the check step. The
     * index wraps to the first picture once it passes the last of the seven.
     */
    private void setColorBlind()
    {
        int arrImage[] = {  R.drawable.cl1_1,
                R.drawable.cl2_1,
                R.drawable.cl3_1,
                R.drawable.cl4_1,
                R.drawable.cl5_1,
                R.drawable.cl6_1,
                R.drawable.cl7_1 };

        // checkColorBlind can leave the index one past the end, and this reset brings it back into
        // range. After the seventh answer the index is 7, so it becomes 0 and the first question
        // picture appears again.
        if( m_iColorBlindPos >= arrImage.length )
            m_iColorBlindPos = 0;

        m_ColorBlindImage.setImageResource(arrImage[m_iColorBlindPos]);
        m_ColorBlindCheck.setText(getString(R.string.str_measurement_color_blind_check));
        m_bColorBlindCheck = true;
    }

    private void checkColorBlind(int pos)
    {
        // The answer pictures must keep the same count and order as the question pictures in
        // setColorBlind, since both arrays are indexed by m_iColorBlindPos.
        int arrImage[] = {  R.drawable.cl1_2,
                R.drawable.cl2_2,
                R.drawable.cl3_2,
                R.drawable.cl4_2,
                R.drawable.cl5_2,
                R.drawable.cl6_2,
                R.drawable.cl7_2 };

        // Shows the answer for the current index, then advances the index so the next
        // setColorBlind call shows the next question.
        m_ColorBlindImage.setImageResource(arrImage[m_iColorBlindPos]);
        m_ColorBlindCheck.setText(getString(R.string.str_measurement_color_blind_next));
        m_bColorBlindCheck = false;
        m_iColorBlindPos++;
    }

    private void startHeartRate()
    {
        // Pressing start while the timer runs acts as stop: the ticks are cancelled, the flash and
        // camera are turned off, and the button label and graph text are reset.
        if( null != m_UpdateTimer && null != m_Updater )
        {
            m_UpdateTimer.cancel();
            m_UpdateTimer = null;
            m_Updater.cancel();
            m_Updater = null;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
            m_CameraSurface.offFlash();
            m_CameraSurface.stop();
            m_HRSigneGraph.setText(getString(R.string.str_hr_ready));
        }
        else
        {
            m_UpdateTimer = new Timer();
            m_Updater = new TimerTask() {
                public void run() {
                    HeartRateTimeUpdater();
                }
            };
            // The first tick fires at once, then one follows every 1000 ms on the Timer's own
            // thread.
            m_UpdateTimer.scheduleAtFixedRate(m_Updater, 0, 1000);
            m_iStartCount = 3;
            m_eMeasurementState = E_MEASUREMENT_STATE.eCountDown;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_stop));
            // The remaining time starts at the configured length, and the time text shows that
            // full length before counting begins.
            m_iCurrentTime = m_iMeasurementTime;
            m_MeasureHRTime.setText(getTimeToString(m_iMeasurementTime));
        }
    }

    /**
     * Called from the Timer thread once per second. All of its work is posted to m_Handler.
     */
    private void HeartRateTimeUpdater()
    {
        m_Handler.post(new Runnable() {
            public void run() {
                switch (m_eMeasurementState)
                {
                    case eCountDown:
                        // Countdown trace with m_iStartCount = 3: the first three ticks speak 3, 2
                        // and 1. The fourth tick, at count 0, speaks Start, restarts the camera
                        // with the flash on and switches to measuring. The count ends at -1 and is
                        // not read again during this run.
                        if (m_iStartCount > 0)
                        {
                            m_TextToSpeak.speakOut(Integer.toString(m_iStartCount), TextToSpeech.QUEUE_FLUSH);
                        }
                        else
                        {
                            m_TextToSpeak.speakOut("Start", TextToSpeech.QUEUE_FLUSH);
                            m_CameraSurface.onFlash();
                            m_CameraSurface.stop();
                            m_CameraSurface.start();
                            m_eMeasurementState = E_MEASUREMENT_STATE.eMeasurement;
                        }
                        m_iStartCount--;

                        break;
                    case eMeasurement:
                        // Remaining time counts down only on ticks where the camera reports
                        // STATUS_MEASURE. Ticks in any other camera state do not use up the
                        // configured length.
                        if (m_CameraSurface.getState() == BaseMeasureModule.STATUS_MEASURE)
                        {
                            // When the remaining time reaches zero, the run stops and the result
                            // dialog opens. That tick still shows 00:00 and decrements below zero,
                            // but the cancelled timer schedules no further ticks. With a 30-second
                            // length, measuring ticks show 00:30 down to 00:01, and the next
                            // measuring tick stops the run.
                            if( m_iCurrentTime <= 0 )
                            {
                                // stop
                                m_UpdateTimer.cancel();
                                m_UpdateTimer = null;
                                m_Updater.cancel();
                                m_Updater = null;
                                m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
                                m_CameraSurface.offFlash();
                                m_CameraSurface.stop();
                                m_HRSigneGraph.setText(getString(R.string.str_hr_ready));
                                // Any earlier dialog is dismissed so only one result dialog is
                                // open. The new dialog's buttons report back to onClick.
                                if(null != m_ResultDialog)
                                    m_ResultDialog.dismiss();
                                m_ResultDialog = new MeasureHRResultDialog();
                                m_ResultDialog.onClickListener = onClick;
                                m_ResultDialog.setValues(myUtility.getCurrentTime(-m_iMeasurementTime),
                                        myUtility.getCurrentTime(0), 200, m_CameraSurface.getAvgHR(), m_CameraSurface.getHRList());
                                m_ResultDialog.show(getFragmentManager(), "");

                            }
                            m_MeasureHRTime.setText(getTimeToString(m_iCurrentTime));
                            m_iCurrentTime--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Uses the same start/stop toggle as heart rate, but stopping also clears the graph and
     * unregisters the accelerometer listener.
     */
    private void startRespiration()
    {
        if( null != m_UpdateTimer && null != m_Updater )
        {
            m_UpdateTimer.cancel();
            m_UpdateTimer = null;
            m_Updater.cancel();
            m_Updater = null;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
            m_RespirationGraph.setText(getString(R.string.str_hr_ready));
            m_RespirationGraph.clear();

            if (true == m_RespirationModule.isStart())
                mSM.unregisterListener(this);
            m_RespirationModule.setStart(false);
        }
        else
        {
            m_UpdateTimer = new Timer();
            m_Updater = new TimerTask() {
                public void run() {
                    RespirationTimeUpdater();
                }
            };
            m_UpdateTimer.scheduleAtFixedRate(m_Updater, 0, 1000);
            m_iStartCount = 3;
            m_eMeasurementState = E_MEASUREMENT_STATE.eCountDown;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_stop));
            m_iCurrentTime = m_iMeasurementTime;
            m_MeasureRespirationTime.setText(getTimeToString(m_iMeasurementTime));
        }
    }

    private void RespirationTimeUpdater()
    {
        m_Handler.post(new Runnable() {
            public void run() {
                switch (m_eMeasurementState)
                {
                    case eCountDown:
                        if (m_iStartCount > 0)
                        {
                            m_TextToSpeak.speakOut(Integer.toString(m_iStartCount), TextToSpeech.QUEUE_FLUSH);
                        }
                        else
                        {
                            m_TextToSpeak.speakOut("Start", TextToSpeech.QUEUE_FLUSH);
                            m_RespirationModule.clear();
                            // Sampling begins only here, after the countdown: the module is
                            // cleared and marked started, and the listener is registered at the
                            // fastest sensor rate.
                            m_RespirationModule.setStart(true);
                            m_RespirationGraph.setText(getString(R.string.str_hr_scan));
                            mSM.registerListener(Measurement.this, mAccSensor, SensorManager.SENSOR_DELAY_FASTEST);
                            m_eMeasurementState = E_MEASUREMENT_STATE.eMeasurement;
                        }
                        m_iStartCount--;
                        break;
                    case eMeasurement:
                        // Unlike heart rate, every measuring tick counts down here, because
                        // respiration has no camera state to wait for.
                        if( m_iCurrentTime <= 0 )
                        {
                            // stop
                            m_UpdateTimer.cancel();
                            m_UpdateTimer = null;
                            m_Updater.cancel();
                            m_Updater = null;
                            m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
                            m_RespirationGraph.clear();
                            m_RespirationGraph.setText(getString(R.string.str_hr_ready));

                            // isStart is checked before setStart(false), so the listener is
                            // unregistered while the module still records that it was registered.
                            if (true == m_RespirationModule.isStart())
                                mSM.unregisterListener(Measurement.this);
                            m_RespirationModule.setStart(false);

                            if(null != m_RespirationResusltDialog)
                                m_RespirationResusltDialog.dismiss();
                            m_RespirationResusltDialog = new MeasureRSResultDialog();
                            m_RespirationResusltDialog.onClickListener = onClick;
                            m_RespirationResusltDialog.setValues(myUtility.getCurrentTime(-m_iMeasurementTime),
                                    myUtility.getCurrentTime(0), m_RespirationModule.getBPM(), m_RespirationModule.getTimeList());
                            m_RespirationResusltDialog.show(getFragmentManager(), "");
                        }
                        m_MeasureRespirationTime.setText(getTimeToString(m_iCurrentTime));
                        m_iCurrentTime--;
                        break;
                }
            }
        });
    }

    /**
     * The stress run is bounded by StressModule's progress reaching 100 rather than by
     * m_iCurrentTime, which this path neither sets nor reads.
     */
    private void startStress()
    {
        if( null != m_UpdateTimer && null != m_Updater )
        {
            m_UpdateTimer.cancel();
            m_UpdateTimer = null;
            m_Updater.cancel();
            m_Updater = null;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
            m_CameraSurface.offFlash();
            m_CameraSurface.stop();
            m_HRSigneGraph.setText(getString(R.string.str_hr_ready));
        }
        else
        {
            m_UpdateTimer = new Timer();
            m_Updater = new TimerTask() {
                public void run() {
                    StressTimeUpdater();
                }
            };
            m_UpdateTimer.scheduleAtFixedRate(m_Updater, 0, 1000);
            m_iStartCount = 3;
            m_eMeasurementState = E_MEASUREMENT_STATE.eCountDown;
            m_btnStartMeasurement.setText(getString(R.string.str_measurement_stop));
            m_MeasureHRTime.setText("0%");
        }
    }

    private void StressTimeUpdater()
    {
        m_Handler.post(new Runnable() {
            public void run() {
                switch (m_eMeasurementState)
                {
                    case eCountDown:
                        if (m_iStartCount > 0)
                        {
                            m_TextToSpeak.speakOut(Integer.toString(m_iStartCount), TextToSpeech.QUEUE_FLUSH);
                        }
                        else
                        {
                            m_TextToSpeak.speakOut("Start", TextToSpeech.QUEUE_FLUSH);
                            m_CameraSurface.onFlash();
                            m_CameraSurface.stop();
                            m_CameraSurface.start();
                            m_eMeasurementState = E_MEASUREMENT_STATE.eMeasurement;
                            m_StressProgress.setProgress(0);
                            m_StressProgressText.setText(String.format("%d%%", 0));
                        }
                        m_iStartCount--;

                        break;
                    case eMeasurement:
                        // Progress is polled only on ticks where the camera reports
                        // STATUS_MEASURE. The value is truncated to an int for the bar and the
                        // text, but the stop test uses the float, so 99.9 shows as 99% and does
                        // not end the run.
                        if (m_CameraSurface.getState() == BaseMeasureModule.STATUS_MEASURE)
                        {
                            float per = StressModule.getInstance().getMeasureProgress();
                            m_StressProgress.setProgress((int)per);
                            m_StressProgressText.setText(String.format("%d%%", (int)per));
                            if(per >= 100)
                            {
                                // stop
                                m_UpdateTimer.cancel();
                                m_UpdateTimer = null;
                                m_Updater.cancel();
                                m_Updater = null;
                                m_btnStartMeasurement.setText(getString(R.string.str_measurement_start));
                                m_CameraSurface.offFlash();
                                m_CameraSurface.stop();
                                // The stress result is read from the module right after the camera
                                // stops and is handed to a fresh result dialog.
                                float result = StressModule.getInstance().getStressResult();
                                if(null != m_StressResultDialog)
                                    m_StressResultDialog.dismiss();
                                m_StressResultDialog = new MeasureSTResultDialog();
                                m_StressResultDialog.onClickListener = onClick;
                                m_StressResultDialog.setValues(result);
                                m_StressResultDialog.show(getFragmentManager(), "");
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each accelerometer sample goes to the respiration module, and the value it returns is
        // plotted on the respiration graph.
        float fDistance = m_RespirationModule.onSensorChanged(event);
        m_RespirationGraph.setValue(fDistance);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Formats seconds as mm:ss; for example, 125 gives 02:05. Minutes are not capped at 59, so
     * 3600 gives 60:00.
     */
    private String getTimeToString(int iTime)
    {
        int min = iTime / 60;
        int sec = iTime % 60;

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Reads the first option row. The stored measurement time is an index into
     * Setting.DEF_MEASUREMENT_TIME, not a number of seconds. When the stored height and weight are
     * both positive, the BMI fields are refilled and the graph is redrawn; otherwise the fields
     * are left as they are.
     */
    private void loadOption()
    {
        DB db = DB.GetInstance();
        db.open();

        Cursor c = db.GetCursor("option", null, null);
        if (c != null)
        {
            if(c.getCount() > 0)
            {
                c.moveToFirst();
                // measurement time sec
                int iTime = Integer.parseInt(c.getString(DB_TABLE.d_option_measurement_time));
                m_iMeasurementTime = Setting.DEF_MEASUREMENT_TIME[iTime];
                m_MeasureHRTime.setText(getTimeToString(m_iMeasurementTime));
                // height, weight
                m_fHeight = Float.parseFloat(c.getString(DB_TABLE.d_option_height));
                m_fWeight = Float.parseFloat(c.getString(DB_TABLE.d_option_weight));

                if(m_fHeight > 0.0f && m_fWeight > 0.0f)
                {
                    m_BMIInputHeight.setText(Float.toString(m_fHeight));
                    m_BMIInputWeight.setText(Float.toString(m_fWeight));
                    startBMI(m_fHeight, m_fWeight);
                }
            }
        }
        // The cursor is closed only when one was returned, and always before the DB itself is
        // closed.
        if (c != null)
            c.close();

        db.close();
    }
}
