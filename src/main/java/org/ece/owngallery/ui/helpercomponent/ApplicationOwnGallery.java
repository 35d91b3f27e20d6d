package org.ece.owngallery.ui.helpercomponent;

import android.app.Application;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The application: keeps the display size and density that the grids size their cells from.
 */
public class ApplicationOwnGallery extends Application {

    public static Point displaySize = new Point();
    private static float density = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        density = getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density);
    }
}
