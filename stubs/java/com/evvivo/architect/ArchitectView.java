package com.evvivo.architect;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AR SDK's view (the SDK's renderer is not rebuilt): it hosts the app's
 * CameraPreviewAR as its camera view and runs it with its own lifecycle, keeps the JavaScript it
 * is handed and the URL listener that the page's links reach.
 */
public class ArchitectView extends FrameLayout {
    private final List<String> javascript = new ArrayList<>();
    private ArchitectUrlListener urlListener;
    private CameraPreviewAR cameraView;

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class ArchitectConfig {
        final String licenseKey;

        public ArchitectConfig(String licenseKey) {
            this.licenseKey = licenseKey;
        }
    }

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String uriString);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    public void onCreate(ArchitectConfig config) {
        cameraView = new CameraPreviewAR(getContext());
        addView(cameraView.getView());
    }

    /** Hands the back camera's parameters to the camera view, where a camera can be opened. */
    public void onPostCreate() {
        Camera camera = null;
        try {
            camera = Camera.open();
            cameraView.setCameraParams(camera.getParameters());
        } catch (RuntimeException e) {
            Log.w("ArchitectView", "No camera", e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public void load(String url) throws IOException {
    }

    public void callJavascript(String js) {
        synchronized (javascript) {
            javascript.add(js);
        }
    }

    /** The JavaScript handed to the page so far, in order. */
    public List<String> getJavascript() {
        synchronized (javascript) {
            return new ArrayList<>(javascript);
        }
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListener = listener;
    }

    /** The listener that a link on the page, such as a tapped marker, reaches. */
    public ArchitectUrlListener getUrlListener() {
        return urlListener;
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
    }

    public void onResume() {
        cameraView.onResume();
        cameraView.start();
    }

    public void onPause() {
        cameraView.onPause();
        cameraView.stop();
    }

    public void onDestroy() {
        cameraView.destroy();
        removeView(cameraView.getView());
    }

    public void onLowMemory() {
    }
}
