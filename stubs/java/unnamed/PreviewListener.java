package unnamed;

import android.hardware.Camera;
import android.view.View;

/**
 * Stand-in for the AR SDK's camera view contract (the SDK's renderer is not rebuilt): what the
 * renderer calls on the view that shows the camera.
 */
public interface PreviewListener {
    void addViewToLayout(View view);

    void destroy();

    String getName();

    View getView();

    boolean init(Object world);

    boolean isStarted();

    void onPause();

    void onResume();

    void onRotationChanged(int rotation);

    void setCameraParams(Camera.Parameters parameters);

    boolean start();

    void stop();
}
