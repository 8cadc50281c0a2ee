/*
 * Reads the default display's size in pixels into a new Point, with width in x and height in y,
 * through the window manager of the given context.
 */
package jp.co.albetro.faceapp.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class UtilWindow {

    /**
     * 画面サイズ(ピクセル)を取得
     */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
