/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, by parsing the string to a Uri and
 * starting that intent from the given context.
 */
package jp.co.albetro.faceapp.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UtilIntent {

    /**
     * 指定のURLをアプリの外で開く
     */
    public static void accessURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
