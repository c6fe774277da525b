package de.brilefen.endlesscalendar.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Screen questions answered from the current resources: density, orientation and screen size.
 * Sizes are in dp of the current configuration.
 */
public class DisplayUtils {

    /**
     * Smallest screen width (dp) from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_DP = 600;

    /**
     * Smallest screen width (dp) of a large tablet; below it a screen counts as small.
     */
    private static final int LARGE_TABLET_MIN_DP = 720;

    private static Configuration config(Context context) {
        return context.getResources().getConfiguration();
    }

    /**
     * dp to whole pixels, rounded: 10 dp at density 1.5 gives 15.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLandscape(Context context) {
        return config(context).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A smallest screen width of at least 600 dp, in either orientation.
     */
    public static boolean isTablet(Context context) {
        return config(context).smallestScreenWidthDp >= TABLET_MIN_DP;
    }

    /**
     * A smallest screen width below 720 dp: phones and 7-inch tablets.
     */
    public static boolean isSmallScreen(Context context) {
        return config(context).smallestScreenWidthDp < LARGE_TABLET_MIN_DP;
    }

    /**
     * A device that can place calls.
     */
    public static boolean isPhone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Screen size class large or extra large.
     */
    public static boolean isLargeScreen(Context context) {
        return config(context).isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * The current window is narrower than 600 dp.
     */
    public static boolean isCompact(Context context) {
        return config(context).screenWidthDp < TABLET_MIN_DP;
    }

    /**
     * A phone held in landscape has no room for the add button next to the month calendar.
     */
    public static boolean shouldHideAddButton(Context context) {
        return isLandscape(context) && !isTablet(context);
    }
}
