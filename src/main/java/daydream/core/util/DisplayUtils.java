package daydream.core.util;

import daydream.core.common.AppInitializer;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        return AppInitializer.dpToPx(dp);
    }
}
