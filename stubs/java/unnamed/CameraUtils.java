package unnamed;

import android.hardware.Camera;

import java.util.List;

/**
 * Stand-in for the AR SDK's camera helper (the SDK's renderer is not rebuilt): it sets the
 * camera up for a live preview; the native frame handle belongs to the renderer's core, so the
 * handle here is a plain token that nothing reads.
 */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static void applyNexus4Workaround(Camera.Parameters parameters) {
        parameters.setRecordingHint(true);
    }

    public static void configureParameters(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    public static Object createHandle() {
        return new Object();
    }

    public static void attachHandle(Camera camera, Object handle) {
    }
}
