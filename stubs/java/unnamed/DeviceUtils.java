package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the AR SDK's device helper (the SDK's renderer is not rebuilt).
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
