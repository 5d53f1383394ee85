/*
 * Shows the camera preview and drives a MeasureModule from its frames through the surface
 * callbacks. surfaceCreated opens the camera and registers the frame callback, surfaceChanged
 * picks a preview size and creates the module, and surfaceDestroyed turns off the torch and
 * releases the camera. Views given to setUI are kept and passed to each module created later, so
 * they may be set before the surface exists. Control methods forward to the module only once it
 * exists.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import health.modenapp.com.android.pocketcheckup.CustomGraph.SigneGraph;

import java.util.ArrayList;

public class cam_surfaceview  extends SurfaceView implements SurfaceHolder.Callback {

    private Context m_Context = null;
    private SurfaceHolder m_Holder = null;
    private Camera m_Camera = null;
    private Camera.Size m_CamSize = null;

    private MeasureModule m_CurrentMeasure = null;

    private SigneGraph m_HRSign = null;
    private TextView m_HR = null;


    /**
     * Receives every preview frame; in the default NV21 format the full luma plane comes first,
     * which is the part the module reads. Frames that arrive before a module exists are dropped.
     */
    private Camera.PreviewCallback onPreView = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if ( m_CurrentMeasure != null ) {
                m_CurrentMeasure.PreviewFrame(data);
            }
        }
    };

    public cam_surfaceview(Context context) {
        super(context);
        m_Context = context;
        m_Holder = getHolder();
        m_Holder.addCallback(this);
        m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Like setState, this does nothing until surfaceChanged has created the module, which it
     * cannot do without a camera. The HR getters need the module.
     */
    public void setStress(boolean isStress) {
        if ( m_CurrentMeasure != null ) {
            m_CurrentMeasure.setStress(isStress);
        }
    }

    /**
     * Stored views reach later modules too, as surfaceChanged passes them to each one it creates.
     */
    public void setUI(SigneGraph graph, TextView text) {
        m_HRSign = graph;
        m_HR = text;
        if ( m_CurrentMeasure != null ) {
            m_CurrentMeasure.setUI(m_HRSign, m_HR);
        }
    }

    public int getState() {
        int iResult = 0;
        if ( m_CurrentMeasure != null ) {
            iResult = m_CurrentMeasure.getState();
        }
        return iResult;
    }

    public void setState(int s) {
        if ( m_CurrentMeasure != null ) {
            m_CurrentMeasure.setState(s);
        }
    }

    public Camera getCamera() {
        return m_Camera;
    }

    public ArrayList<Integer> getHRList() {
        return m_CurrentMeasure.getHRList();
    }

    public int getCurrentHR() {
        return m_CurrentMeasure.getCurrentHR();
    }
    public int getMaxHR() {
        return m_CurrentMeasure.getMaxHR();
    }
    public int getMinHR() {
        return m_CurrentMeasure.getMinHR();
    }
    public int getAvgHR() {
        return m_CurrentMeasure.getAvgHR();
    }



    /**
     * Has effect only after surfaceChanged has created the module; start on the module also needs
     * the views from setUI.
     */
    public void start() {
        if ( m_CurrentMeasure != null ) {
            m_CurrentMeasure.start();
        }
    }

    public void stop() {
        if ( m_CurrentMeasure != null ) {
            m_CurrentMeasure.stop();
        }
    }
    public void onFlash() {
        BaseMeasureModule.setOnLight(m_Camera);
    }

    public void offFlash() {
        BaseMeasureModule.setOffLight(m_Camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each call builds a new module, so a measurement in progress is replaced by one in
        // STATUS_END and start must be called again. If the camera failed to open, this only logs
        // and no module is made.
        try {
            Camera.Parameters parameters = m_Camera.getParameters();
            // The preview size may change below, which a running preview does not allow.
            m_Camera.stopPreview();
            m_CamSize = getBestPreviewSize(width, height, parameters);
            if ( m_CamSize != null ) {
                m_CurrentMeasure = new MeasureModule(m_Context, m_CamSize.width, m_CamSize.height);
                m_CurrentMeasure.setUI(m_HRSign, m_HR);
                parameters.setPreviewSize(m_CamSize.width, m_CamSize.height);
                m_Camera.setParameters(parameters);
            } else {
                // With no fitting size, the camera keeps its current preview size, and the module
                // is given that size, since it is the size of the frames.
                Camera.Size size = parameters.getPreviewSize();
                m_CurrentMeasure = new MeasureModule(m_Context, size.width, size.height);
                m_CurrentMeasure.setUI(m_HRSign, m_HR);
            }
            m_Camera.startPreview();
        } catch( Exception e ) {
            Log.e("cam_surface-surfaceChanged/", e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open takes the first back-facing camera; if it fails, m_Camera stays null and
            // the error is only logged.
            m_Camera = Camera.open();
            m_Camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = m_Camera.getParameters();
            m_Camera.setParameters(parameters);
            m_Camera.setPreviewCallback(onPreView);
        } catch( Exception e ) {
            Log.e("cam_surface-surfaceChanged/", e.toString());
        }
    }

    // Largest supported preview size that fits within the given dimensions.
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Example: for a 720x1280 surface and supported sizes 1280x720, 640x480 and 320x240, the
        // first is too wide and 640x480 wins by area. Among equal areas the earlier size stays,
        // and null means no size fits.
        Camera.Size result=null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width<=width && size.height<=height) {
                if (result==null) {
                    result=size;
                } else {
                    int resultArea=result.width*result.height;
                    int newArea=size.width*size.height;
                    if (newArea>resultArea)
                        result=size;
                }
            }
        }
        return(result);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Turns the torch off before release; setOffLight accepts a null camera.
        BaseMeasureModule.setOffLight(m_Camera);
        if(m_Camera != null) {
            m_Camera.stopPreview();
            // Removing the callback before release stops frames reaching the module after the
            // camera is gone.
            m_Camera.setPreviewCallback(null);
            m_Camera.release();
            m_Camera = null;
        }
    }
}
