/*
 * Static helpers for Android image handling: they read image dimensions without decoding pixels,
 * release an ImageView's bitmap, write bitmaps to JPEG or PNG files with an optional media scan,
 * re-encode images as JPEG, check file formats, convert colours between integer RGB and HSV
 * scales, and copy a set of Exif tags chosen by SDK level. The methods keep no shared state, so
 * each can be called on its own. The path-based Exif copy needs the destination image to exist
 * already, so it runs after one of the save methods has written it.
 */
package jp.co.albetro.faceapp.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public
class UtilImage {
    /**
     * ファイルパスから画像サイズを取得
     * @param path
     * @return size
     */
    public static Point getImageSizeFromPath(String path) {
        // A sample size of 1 reports the bounds at full resolution.
        return getImageSizeFromPath(path, 1);
    }
    /**
     * A sample size above 1 reports the subsampled size; for example, a 4000x3000 file with
     * sampleSize 4 gives 1000x750.
     */
    public static Point getImageSizeFromPath(String path, int sampleSize) {
        Point size = null;

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so even very large files are cheap to measure.
        options.inJustDecodeBounds = true;  // Get only bounds
        options.inSampleSize       = sampleSize;
        BitmapFactory.decodeFile(path, options);

        size = new Point(options.outWidth, options.outHeight);

        return size;
    }

    /**
     * Dividing by the display density turns pixel bounds into density-independent units; for
     * example, 300x150 at density 3.0 gives 100x50. The int cast drops any fraction.
     */
    public static Point getImageSizeFromResId(Resources res, int resId, boolean adjustDensity) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  // Get only bounds
        BitmapFactory.decodeResource(res, resId, options);

        float density = 1;
        if( adjustDensity ){
            DisplayMetrics   metrics   = res.getDisplayMetrics();
            density = metrics.density;
        }

        Point size = new Point((int)(options.outWidth/density), (int)(options.outHeight/density));
        return size;
    }

    /**
     * Delegates with gc set to true, so each call also asks the VM to collect.
     */
    public static void recycleBitmap(ImageView _imageView){
        recycleBitmap(_imageView,true);
    }

    /**
     * Acts only when the current drawable is a BitmapDrawable; a null view or any other drawable
     * is left as it is.
     */
    public static void recycleBitmap(ImageView _imageView, boolean gc){
        if( _imageView == null) {
            return;
        }
        if( _imageView.getDrawable() instanceof BitmapDrawable){
            // Recycling frees the pixel memory, so the view must not draw this bitmap again; the
            // second block below clears it from the view.
            try{
                Bitmap bitmap = ((BitmapDrawable)_imageView.getDrawable()).getBitmap();
                if (bitmap != null && bitmap.isRecycled() == false) {
                    bitmap.recycle();
                }
            }catch (Exception e){
            }
            try {
                // A recycled bitmap is still a non-null reference, so the image is cleared
                // whenever the drawable held one. Because the two try blocks are separate, an
                // exception in the first does not stop the second.
                boolean hasBitmap = (((BitmapDrawable) _imageView.getDrawable()).getBitmap() != null);
                if (hasBitmap == true) {
                    _imageView.setImageBitmap(null);
                }
                if( gc ){
                    // System.gc only asks the VM to collect and does not force it.
                    System.gc();
                }
            }catch (Exception e){

            }
        }
    }





    /**
     * The overloads that take a Context also scan the file into the media store; the ones without
     * a Context pass null and skip the scan, because scanFile needs a Context.
     */
    public static
    void saveBitmapJpeg(Context context, Bitmap bitmap, String path) {
        saveBitmap(context, bitmap, path, CompressFormat.JPEG, true);
    }
    public static
    void saveBitmapJpeg(Bitmap bitmap, String path) {
        saveBitmap(null, bitmap, path, CompressFormat.JPEG, false);
    }
    public static
    void saveBitmapPng(Context context, Bitmap bitmap, String path) {
        saveBitmap(context, bitmap, path, CompressFormat.PNG, true);
    }
    public static
    void saveBitmapPng(Bitmap bitmap, String path) {
        saveBitmap(null, bitmap, path, CompressFormat.PNG, false);
    }
    /**
     * Writes at quality 100, and PNG ignores that value. Try-with-resources closes the stream. If
     * opening the path or compressing fails, control goes to the catch and the method returns
     * without reporting the failure.
     */
    public static
    void saveBitmap(final Context context, Bitmap bitmap, final String path, final CompressFormat format, final boolean scanFile) {
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            // compress writes straight into the file stream, so a failure partway can leave a
            // partial file at path.
            bitmap.compress(format, 100, fos);
            if( scanFile ) {
                // 1/100秒程度待ってからプレビューとして認識させる
                ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                // The scan runs 10 ms later on its own thread, so the stream's close at the end of
                // this block normally finishes first. The thread ends after the scan.
                scheduledExecutorService.schedule(new Runnable() {
                    public void run() {
                        MediaScannerConnection.scanFile(
                                context,
                                new String[]{path},
                                new String[]{format == CompressFormat.PNG ? "image/png" : "image/jpeg"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.d("MediaScannerConnection", "Scanned " + path + ":");
                                        Log.d("MediaScannerConnection", "-> uri=" + uri);
                                    }
                                });
                    }
                }, 10, TimeUnit.MILLISECONDS);
                // shutdown still lets the task that is already scheduled run, then the executor
                // thread ends.
                scheduledExecutorService.shutdown();
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }
    /**
     * Decodes src_path with UtilBitmap at ARGB_8888, encodes it as JPEG at quality 90 into memory,
     * then writes those bytes to dest_path. Returns true on success and false on any exception,
     * including a NullPointerException when the decoded bitmap or the parent directory is null.
     */
    public static
    boolean resaveImageToJpeg(String src_path, String dest_path) {
        ByteArrayOutputStream baos      = null;
        FileOutputStream fos       = null;
        try{
            // jpeg保存
            try{
                // Encoding into memory first means the destination file is opened only after
                // compression has succeeded.
                baos = new ByteArrayOutputStream();
                Bitmap bitmap = UtilBitmap.getBitmapFromPath(src_path, Config.ARGB_8888);
                bitmap.compress(CompressFormat.JPEG, 90, baos);
                baos.flush();
                File file = new File(dest_path);
                // The result of mkdirs is ignored; if the directory cannot be created, the
                // FileOutputStream constructor throws and the method returns false.
                file.getParentFile().mkdirs();

                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
            }catch (IOException e){
                throw e;
            }finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
            }
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Delegates to ImageType.getFormat; any exception, such as an unreadable file, yields false.
     * The boxed result is never null.
     */
    public static Boolean getIsJpgFile(File file) {
        Boolean result = false;
        try {
            result = (ImageType.getFormat(file).equals(ImageType.Format.JPEG));
        }catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * png判定
     * @param file
     */
    public static Boolean getIsPngFile(File file) {
        FileInputStream fis = null;
        byte[] pngHeader = { (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A };
        Boolean result = false;
        try {
            fis = new FileInputStream(file);
            byte[] fileHeader = new byte[8];
            // read may return fewer than eight bytes; unfilled slots stay 0 and are compared as
            // they are.
            fis.read(fileHeader,0,8);
            // check
            for (int i = 0; i < 8; i++) {
                result = (fileHeader[i] == pngHeader[i]);
                if (result == false)
                    break;
            }
        }catch (Exception ex) {
        }finally {
            try{
                if( fis != null)
                    fis.close();
            }catch (Exception ex){

            }
        }
        return result;
    }


    /**
     * RGBからHSVに変換
     *
     * @param r 0から255
     * @param g 0から255
     * @param b 0から255
     * @return {H, S, V}
     *     <li>H：0から360（単位：角度）<br />基準はR（赤）で、RがMAXのときがHのオフセットとなる0。<br />
     *     RからGは0～120の変位、GからBは120～240の変位、BからRは240～360の変位と見ることができる。</li>
     *     <li>S：0から255<br />0のときはR、G、Bがすべて等しい<br />S = 255 * (MAX - MIN) / MAX<br />MAX = max{R, G, B}<br />MIN = min{R, G, B}</li>
     *     <li>V：0から255（MAX）</li>
     * <pre>
     * int RGB[] = {128, 255, 128};
     * int HSV[] = UtilImage.RGBtoHSV(RGB[0], RGB[1], RGB[2]);
     * </pre>
     */
    public static
    int[] RGBtoHSV(int r, int g, int b) {
        int h = 0;
        int s = 0;
        int v;

        // V is the largest channel, S scales (max - min) / max to the range 0 to 255, and H places
        // the hue in a 120-degree sector chosen by which channel is largest.
        int min = Math.min(r, Math.min(g, b));
        int max = v = Math.max(r, Math.max(g, b));

        // Equal channels, which covers grey and black, get hue 0.
        if (max == min) {
            h = 0;
        } else if (max == r) {
            // Adding 360 before the modulo keeps negative hues in range: r=255, g=0, b=128 gives
            // 60*(-128)/255 = -30 (integer division truncates toward zero), and -30 + 360 = 330.
            h = (60 * (g - b) / (max - min) + 360) % 360;
        } else if (max == g) {
            // Example from the doc comment: {128, 255, 128} has max g = 255 and min 128, so h = 0
            // + 120 = 120, s = 255*127/255 = 127 and v = 255.
            h = (60 * (b - r) / (max - min)) + 120;
        } else if (max == b) {
            h = (60 * (r - g) / (max - min)) + 240;
        }

        // A max of 0 means black; the branch keeps the division below from dividing by zero.
        if (max != 0) {
            s= 255 * (max - min) / max;
        } else {
            s= 0;
        }

        int[] hsv = {h, s, v};
        return hsv;
    }

    /**
     * HSVからRGBに変換
     *
     * @param hue 0から360
     * @param _s 0から255
     * @param _v 0から255
     */
    public static
    int[] HSVtoRGB(int hue, int _s, int _v) {
        int[] rgb = new int[3];
        // h is the hue measured in 60-degree sectors, so 0 to 360 maps to 0 to 6.
        float h = hue / 60f;
        // The modulo maps hue 360 to sector 0, the same as hue 0. A negative hue gives a negative
        // k, matches no case, and returns {0, 0, 0}.
        int k = (int) Math.floor(h) % 6;
        // f is the position within the sector, from 0 up to but not including 1.
        float f = h - (float) Math.floor(h);
        float v = _v;
        float s = _s/255.0f;
        // p is the lowest channel, while q falls and t rises across the sector. Example: hue 120,
        // s 127, v 255 gives k = 2, f = 0, s ≈ 0.498, and p = t = round(255*0.502) = 128, so case
        // 2 returns {128, 255, 128}.
        int p = Math.round(v * (1 - s));
        int q = Math.round(v * (1 - f * s));
        int t = Math.round(v * (1 - (1 - f) * s));

        switch (k) {
            case 0:
                // v comes from an int input, so the cast loses nothing.
                rgb[0] = (int) v;
                rgb[1] = t;
                rgb[2] = p;
                break;
            case 1:
                rgb[0] = q;
                rgb[1] = (int) v;
                rgb[2] = p;
                break;
            case 2:
                rgb[0] = p;
                rgb[1] = (int) v;
                rgb[2] = t;
                break;
            case 3:
                rgb[0] = p;
                rgb[1] = q;
                rgb[2] = (int) v;
                break;
            case 4:
                rgb[0] = t;
                rgb[1] = p;
                rgb[2] = (int) v;
                break;
            case 5:
                rgb[0] = (int) v;
                rgb[1] = p;
                rgb[2] = q;
                break;
        }
        return rgb;
    }

    /**
     * Opens both files' Exif data and copies the selected tags into dist_path, which must already
     * be an image file because saveAttributes rewrites it. An IOException is printed and nothing
     * is copied.
     */
    public static
    void copyExifInterface(String src_path, String dist_path) {
        try {
            ExifInterface src_exif  = new ExifInterface(src_path);
            ExifInterface dist_exif = new ExifInterface(dist_path);
            copyExifInterface(src_exif, dist_exif);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks the tag names by the running SDK level, with each newer range adding more tags; below
     * DONUT nothing is copied. Exceptions, including those from saveAttributes, are caught here.
     */
    public static
    void copyExifInterface(ExifInterface src_exif, ExifInterface dist_exif){
        try {
            ArrayList<String> list = new ArrayList<String>();
            {
                // The conditions are checked in ascending level order, so the first range that
                // matches decides the list.
                if( Build.VERSION.SDK_INT <VERSION_CODES.DONUT)
                    return;
                else if( Build.VERSION.SDK_INT <= VERSION_CODES.ECLAIR_MR1){
                    list.add("DateTime");
                    list.add("Flash");
                    list.add("GPSLatitude");
                    list.add("GPSLatitudeRef");
                    list.add("GPSLongitude");
                    list.add("GPSLongitudeRef");
                    list.add("ImageLength");
                    list.add("ImageWidth");
                    list.add("Make");
                    list.add("Model");
                    list.add("Orientation");
                    list.add("WhiteBalance");
                    copyExifInterface(src_exif,dist_exif,list);
                    return;
                }

                else if (Build.VERSION.SDK_INT <= VERSION_CODES.FROYO) {
                    list.add("DateTime");
                    list.add("Flash");
                    list.add("GPSLatitude");
                    list.add("GPSLatitudeRef");
                    list.add("GPSLongitude");
                    list.add("GPSLongitudeRef");
                    list.add("ImageLength");
                    list.add("ImageWidth");
                    list.add("Make");
                    list.add("Model");
                    list.add("Orientation");
                    list.add("WhiteBalance");
                    // From this range on, focal length and the GPS date, time and
                    // processing-method tags are added.
                    list.add("FocalLength");
                    list.add("GPSDateStamp");
                    list.add("GPSProcessingMethod");
                    list.add("GPSTimeStamp");
                    copyExifInterface(src_exif,dist_exif,list);
                }else if (Build.VERSION.SDK_INT <= VERSION_CODES.GINGERBREAD) {
                    list.add("DateTime");
                    list.add("Flash");
                    list.add("GPSLatitude");
                    list.add("GPSLatitudeRef");
                    list.add("GPSLongitude");
                    list.add("GPSLongitudeRef");
                    list.add("ImageLength");
                    list.add("ImageWidth");
                    list.add("Make");
                    list.add("Model");
                    list.add("Orientation");
                    list.add("WhiteBalance");
                    list.add("FocalLength");
                    list.add("GPSDateStamp");
                    list.add("GPSProcessingMethod");
                    list.add("GPSTimeStamp");
                    // Altitude tags are added from this range on.
                    list.add("GPSAltitude");
                    list.add("GPSAltitudeRef");
                    copyExifInterface(src_exif, dist_exif, list);
                    return;
                }else if (Build.VERSION.SDK_INT <= VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT <= VERSION_CODES.GINGERBREAD_MR1) {
                    list.add("DateTime");
                    list.add("Flash");
                    list.add("GPSLatitude");
                    list.add("GPSLatitudeRef");
                    list.add("GPSLongitude");
                    list.add("GPSLongitudeRef");
                    list.add("ImageLength");
                    list.add("ImageWidth");
                    list.add("Make");
                    list.add("Model");
                    list.add("Orientation");
                    list.add("WhiteBalance");
                    list.add("FocalLength");
                    list.add("GPSDateStamp");
                    list.add("GPSProcessingMethod");
                    list.add("GPSTimeStamp");
                    list.add("GPSAltitude");
                    list.add("GPSAltitudeRef");
                    copyExifInterface(src_exif, dist_exif, list);
                    return;
                }else {
                    list.add("DateTime");
                    list.add("Flash");
                    list.add("GPSLatitude");
                    list.add("GPSLatitudeRef");
                    list.add("GPSLongitude");
                    list.add("GPSLongitudeRef");
                    list.add("ImageLength");
                    list.add("ImageWidth");
                    list.add("Make");
                    list.add("Model");
                    list.add("Orientation");
                    list.add("WhiteBalance");
                    list.add("FocalLength");
                    list.add("GPSDateStamp");
                    list.add("GPSProcessingMethod");
                    list.add("GPSTimeStamp");
                    list.add("GPSAltitude");
                    list.add("GPSAltitudeRef");
                    // Levels above the earlier ranges also get the exposure tags.
                    list.add("FNumber");
                    list.add("ExposureTime");
                    list.add("ISOSpeedRatings");
                    copyExifInterface(src_exif, dist_exif, list);
                }
            }
        }catch (Exception ex){
            ex.getStackTrace();
        }
    }

    /**
     * Copies only tags whose source value is non-null and non-empty, so empty source values never
     * overwrite the destination. An exception during copying is printed, but saveAttributes still
     * runs and writes whatever was set; its IOException propagates to the caller.
     */
    private static
    void copyExifInterface(ExifInterface src_exif, ExifInterface dist_exif, ArrayList<String> list) throws IOException{
        try {
           for (String exif_tag : list) {
               String exif_value = src_exif.getAttribute(exif_tag);
               if (exif_value != null) {
                   if (exif_value.length() > 0) {
                       dist_exif.setAttribute(exif_tag, exif_value);
                   }
               }
           }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        dist_exif.saveAttributes();
    }

}
