/*
 * Converts between Bitmaps and drawables, resources, files, URLs, PNG or JPEG bytes, Base64
 * strings and views, and scales, crops and reorients bitmaps, all through static methods whose
 * only shared state is one quality field. Several decoders share a fallback: decode with a small
 * inSampleSize, and on a null result or a caught OutOfMemoryError try again with the next larger
 * value up to a fixed limit. Screen-fitted decoders first do a bounds-only pass, then let
 * calculateInSampleSize turn the window size and image size into a sample size. The
 * getBitmapFromPath overloads resolve the path with getPath, and resizing draws the source through
 * a scaling Matrix onto a new Canvas painted with getPaintAntiAlias.
 */
package jp.co.albetro.faceapp.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UtilBitmap {

    /**
     * Read only by the one-argument getBitmap2Byte; PNG is lossless, so the compressor ignores
     * this quality value.
     */
    private static int COMPRESS_QUALITY = 100;

    /**
     * DrawableからBitmapを得る
     */
    public static Bitmap getDrawable2Bitmap(Drawable drawable) {
        Bitmap bmp = null;
        try {
            if (drawable != null) {
                // A drawable that is not a BitmapDrawable makes this cast throw
                // ClassCastException, which the catch below turns into a null result.
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bmp = bd.getBitmap();
            }
        } catch (Exception ex) {
            // getStackTrace only reads the trace and prints nothing, so every failure here ends
            // silently with null.
            ex.getStackTrace();
        }
        return bmp;
    }

    /**
     * 指定のResourcesから指定のIDのBitmapを得る
     * @param res
     * @param resId
     * @return
     */
    public static Bitmap getResources2Bitmap(Resources res, int resId) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            // Each pass asks for a coarser decode. The decoder rounds inSampleSize down to a power
            // of two, so 2 and 3 both give half size and 4 and 5 both give quarter size. An
            // OutOfMemoryError moves on to the next pass. After five failed passes the result is
            // null.
            for (int sampleSize = 1; sampleSize <= 5; sampleSize++) {
                try {
                    opt.inSampleSize = sampleSize;
                    bmp = BitmapFactory.decodeResource(res, resId, opt);
                    if (bmp != null) return bmp;
                } catch (OutOfMemoryError | Exception ex) {
                    if (bmp != null){
                        bmp.recycle();
                        bmp = null;
                    }
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return bmp;
    }

    /**
     * 指定のResourcesから指定のIDのBitmapを得る
     * @param res
     * @param resId
     * @param sampleSize
     * @param pc
     * @return
     */
    public static Bitmap getResources2Bitmap(Resources res, int resId,
                                             int sampleSize, Config pc) {

        Options opt = new Options();
        opt.inSampleSize = sampleSize;
        opt.inPurgeable = true;
        opt.inPreferredConfig = pc;
        // Single pass with no retry, so an OutOfMemoryError reaches the caller; a sampleSize of 1
        // or less decodes at full size.
        return BitmapFactory.decodeResource(res, resId, opt);

    }

    /**
     * 指定の出力先のResourcesに指定のBitmapをDrawableとして出力する
     * @param res
     * @param bmp
     * @return
     */
    public static Drawable getBitmap2Drawable(Resources res, Bitmap bmp) {
        Drawable drawable = null;
        try {
            // Passing res lets the drawable take its target density from those resources.
            drawable = new BitmapDrawable(res, bmp);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return drawable;
    }

    /**
     * 変更不可のBitmapを変更可能なコピーにする
     * (useArgbがtrueならARGB_8888、falseならARGB_4444)
     */
    public static Bitmap getBitmapMutable(Bitmap bmp, Boolean useArgb) {
        try {
            // A bitmap that is already mutable comes back as the same instance with its config
            // unchanged, whatever useArgb says. A null bmp or a null useArgb throws
            // NullPointerException, which is caught, so the input comes back unchanged.
            if (!bmp.isMutable()) {
                // The copy is a new bitmap; the immutable original is left alone and still belongs
                // to the caller.
                bmp = bmp.copy(useArgb ? Config.ARGB_8888
                        : Config.ARGB_4444, true);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return bmp;
    }

    /**
     *
     * 指定のリソースIDからDrawableを得る
     *
     * @param c
     * @param id
     * @return
     */
    @SuppressWarnings({ "deprecation", "unused" })
    public static Drawable getResource2Drawable(Context c,int id) {

        // getDrawable(int) is used below API 21, because the themed overload only exists from
        // Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return c.getResources().getDrawable(id);
        } else {
            return c.getResources().getDrawable(id, c.getTheme());
        }
    }

    /**
     * BitmapをPNGのバイトデータに変換する
     * @param bmp
     * @return
     */
    public static byte[] getBitmap2Byte(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality argument has no effect on PNG output, so this and the two-argument overload
        // give the same bytes.
        bmp.compress(CompressFormat.PNG, COMPRESS_QUALITY, baos);
        return baos.toByteArray();
    }

    /**
     * BitmapをPNGのバイトデータに変換する
     * @param bmp
     * @return
     */
    public static byte[] getBitmap2Byte(Bitmap bmp, int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * PNGのバイトデータをBitmapに変換する
     * @param byts
     * @return
     */
    public static Bitmap getByte2Bitmap(byte[] byts){
        // A null array gives null, and so do bytes that are not a decodable image.
        return byts == null ? null : BitmapFactory.decodeByteArray(byts, 0, byts.length);
    }

    /**
     * 指定のURLからBitmapを生成する
     * @param url
     * @param pc
     * @return
     */
    public static Bitmap getBitmapFromURL(String url, Config pc) {
        Bitmap bitmap = null;
        InputStream in = null;

        try {
            // A malformed URL, a failed connection or a failed read lands in the Exception catch,
            // leaving bitmap null.
            URL u = new URL(url);

            in = u.openStream();
            Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inPreferredConfig = pc;
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                // The stream is closed on every path, and a failure while closing is ignored so it
                // cannot replace the result.
                if(in != null) in.close();
            }catch(IOException e){}
        }
        return bitmap;
    }


    /**
     * 指定のパスからサンプリングしたBitmapを生成する
     */
    public static Bitmap getBitmapFromPath(final String path) {

        return getBitmapFromPath(path, Config.ARGB_8888);
    }
    /**
     * 指定のパスからサンプリングしたBitmapを生成する
     *
     * @param path
     * @param pc
     * @return
     */
    public static Bitmap getBitmapFromPath(final String path, Config pc) {
        Bitmap bmp = null;

        final String rPath = getPath(path);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inPreferredConfig = pc;

        for (int sampleSize = 1; sampleSize <= 5; sampleSize++) {
            try {
                opt.inSampleSize = sampleSize;
                // This uses the same five-pass fallback as getResources2Bitmap. A missing or
                // unreadable file makes decodeFile return null on every pass, so the method
                // returns null after five attempts.
                bmp = BitmapFactory.decodeFile(rPath, opt);
                if (bmp != null) return bmp;
            } catch (OutOfMemoryError | Exception ex) {
                if (bmp != null){
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
        return bmp;
    }

    /**
     * 指定のパスとサンプリング率から
     * サンプリングしたBitmapを生成する
     *
     * @param path
     * @param sampleSize
     * @param pc
     * @return
     */
    public static Bitmap getBitmapFromPath(String path, int sampleSize, Config pc) {
        String rPath = getPath(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sampleSize;
        opt.inPurgeable = true;
        opt.inPreferredConfig = pc;
        // One decode at the given sample size, with no fallback and no catch.
        return BitmapFactory.decodeFile(rPath, opt);
    }

    /**
     * 指定のパスと幅と高さを基にサンプリングBitmapのモデルを返す。
     *
     * @return 指定のパスと描画サイズのサンプリング画像
     */
    public static Bitmap getBitmapFromPath(String path, int dstWidth,
                                           int dstHeight, Config pc) {
        String rPath = getPath(path);

        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated. For an unreadable file both are -1, so no sampling is chosen.
        BitmapFactory.decodeFile(rPath, options);
        int height = options.outHeight;
        int width = options.outWidth;

        int samplingRate = 1;
        // This repeats calculateInSampleSize: the shorter side sets the rate. For example, a
        // 4000x3000 file with a 1080x1920 target is wider than tall, so 3000/1920 = 1.56, which
        // rounds to 2.
        if (height > dstHeight || width > dstWidth) {

            if (width > height) {
                samplingRate = Math.round((float) height / (float) dstHeight);
            } else {
                samplingRate = Math.round((float) width / (float) dstWidth);
            }
        }
        options.inSampleSize = samplingRate;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inPreferredConfig = pc;
        // This first decode has no try block, so an OutOfMemoryError here reaches the caller; only
        // the retries below catch it.
        bitmap = BitmapFactory.decodeFile(rPath, options);

        if (bitmap == null) {
            // Retries start at the computed rate and go up to 10. A rate that rounded to 0 starts
            // the loop at 0, which the decoder treats as 1.
            for (int sampleSize = samplingRate; sampleSize <= 10; sampleSize++) {
                try {
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(rPath, options);
                    if (bitmap != null) return bitmap;
                } catch (OutOfMemoryError | Exception ex) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 指定のBitmapを指定の幅、高さへリサイズする
     *
     * @param bmp
     * @param newWidth
     * @param newHeight
     * @param pc
     * @return
     */
    public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth,
                                          int newHeight, Config pc) {
        // The target size becomes separate x and y factors, so the aspect ratio is not kept. For
        // example, 400x300 to 200x200 gives 0.5 and 0.667.
        float scaleWidth = ((float) newWidth) / bmp.getWidth();
        float scaleHeight = ((float) newHeight) / bmp.getHeight();
        return getResizedBitmap(bmp, scaleWidth, scaleHeight, pc);
    }

    /**
     * 指定のパスの画像を指定の幅、高さへリサイズする
     */
    public static Bitmap getResizedBitmap(String filePath, int newWidth,
                                          int newHeight, Config config) {
        Bitmap bmp = null;
        Bitmap resizedMap = null;
        float scaleWidth;
        float scaleHeight;

        // The scale comes from the image size that UtilImage reports for the file, not from the
        // size of the bitmap decoded next.
        Point imgSize = UtilImage.getImageSizeFromPath(filePath);
        scaleWidth = ((float) newWidth) / imgSize.x;
        scaleHeight = ((float) newHeight) / imgSize.y;

        bmp = getBitmapFromPath(filePath, config);
        if (bmp == null) return null;
        resizedMap = getResizedBitmap(bmp, scaleWidth, scaleHeight, config);
        // The decoded full bitmap is recycled once drawn, so the caller holds only the resized
        // copy.
        bmp.recycle();
        return resizedMap;
    }

    /**
     * 指定のBitmapを指定の倍率でリサイズする
     */
    public static Bitmap getResizedBitmap(Bitmap bmp, float scaleWidth,
                                          float scaleHeight, Config pc) {

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The output size is truncated to int. A scale that makes either side 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap resizedBitmap = Bitmap.createBitmap((int)(bmp.getWidth() * scaleWidth),
                (int)(bmp.getHeight() * scaleHeight), pc);
        Canvas c = new Canvas(resizedBitmap);
        // With anti-aliasing and bitmap filtering on, the scaled pixels are smoothed instead of
        // taken from the nearest neighbour.
        c.drawBitmap(bmp, matrix, getPaintAntiAlias());
        return resizedBitmap;

    }

    /**
     * 指定のパスの画像を指定の倍率でリサイズする
     */
    public static Bitmap getResizedBitmap(String filePath,
                                          float scaleWidth, float scaleHeight, Config pc) {

        Bitmap bmp = null;
        Bitmap resizedMap = null;

        bmp = getBitmapFromPath(filePath, pc);
        if (bmp == null) return null;
        resizedMap = getResizedBitmap(bmp, scaleWidth, scaleHeight, pc);
        // As in the other file-based overload, the intermediate decode is recycled and only the
        // scaled result is returned.
        bmp.recycle();
        return resizedMap;
    }

    /**
     * 指定のbitmapから指定のスケールでbitmapを再描画する
     */
    public static Bitmap createBitmapFromScale(Bitmap org, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Filtering is on. For an immutable source with an identity matrix, createBitmap can
        // return the source itself, so recycling org could also recycle the result.
        Bitmap resizedBitmap = Bitmap.createBitmap(org, 0, 0, org.getWidth(),
                org.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 指定のbitmapから指定のサイズでbitmapを再描画する
     * @param org
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createBitmapFromSize(Bitmap org, int width,
                                              int height) {

        // Despite the name, this crops instead of scaling: it keeps the top-left width x height
        // region of org. Sizes larger than org throw IllegalArgumentException.
        return Bitmap.createBitmap(org, 0, 0, width,
                height, null, true);
    }

    /**
     * 指定のイメージIDから指定サイズにあったBitmapを生成する
     *
     * @param resolver
     * @param id
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getThumbnail(ContentResolver resolver, long id, int width, int height) {

        Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Config.ARGB_8888;
        // Equal source and target densities mean inScaled applies no density scaling.
        option.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;
        option.inDensity = DisplayMetrics.DENSITY_XHIGH;
        option.inScaled = true;
        option.inPurgeable = true;
        try {
            // The requested size is passed as the destination and 512x384 as the source. For
            // example, 256x192 gives 384 > 192, and since 512 > 384 the height ratio is used:
            // 384/192 = 2. A request of 512x384 or larger gives 1.
            option.inSampleSize = calculateInSampleSize(width, height, 512, 384);
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, option);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 指定のイメージIDからサムネイルのBitmapを生成する
     *
     * @param resolver
     * @param id
     * @return
     */
    public static Bitmap getThumbnail(ContentResolver resolver, long id) {
        // MICRO_KIND thumbnails are decoded as stored, with no sample size.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Config.ARGB_8888;
        option.inPurgeable = true;
        try {
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, option);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 指定のパスの画像を画面サイズに合わせてサンプリングしてBitmapにする
     */
    public static Bitmap getSampledBitmapFromPath(Context c, String path, Config pc){

        Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode fills in only the bounds that calculateInSampleSize reads. The path
        // goes to decodeFile as given, without getPath.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(c, options);
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 指定のバイトデータをサンプリングしてBitmapに戻す
     *
     * @param data
     * @return
     */
    public static Bitmap getSampledBitmapFromByte(Context c, byte[] data){

        Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // data must be non-null, because data.length is read before any decode.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(c, options);
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 指定のリソースを画面サイズに合わせてサンプリングしてBitmapにする
     */
    public static Bitmap getSampledBitmapFromResources(Context c, Resources res, int resId, Config config){
        Bitmap bmp = null;
        Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(c, options);
        options.inPurgeable = true;
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        // The loop starts at the screen-fitted size and stops at 5. If that size is already above
        // 5, no pass runs and the result is null.
        for (int sampleSize = options.inSampleSize; sampleSize <= 5; sampleSize++) {
            try {
                options.inSampleSize = sampleSize;
                bmp = BitmapFactory.decodeResource(res, resId, options);
                if (bmp != null) return bmp;
            } catch (OutOfMemoryError | Exception ex) {
                if (bmp != null){
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
        return bmp;
    }

    /**
     * 指定のコンテキストとBitmapOptionsから画像に最適なサンプリングサイズを返す。
     *
     * @param c
     * @param options
     * @return 最適なサンプリングサイズ
     */
    public static int calculateInSampleSize(Context c, BitmapFactory.Options options) {

        // options must already hold outWidth and outHeight from a bounds-only decode, or the
        // source size is 0 or -1 and the result is 1.
        Point size = UtilWindow.getWindowSize(c);

        int dstWidth = size.x;
        int dstHeight = size.y;
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        return calculateInSampleSize(dstWidth, dstHeight, srcWidth, srcHeight);
    }

    /**
     * 元画像のサイズと出力サイズからサンプリングサイズを返す
     */
    public static int calculateInSampleSize(int dstWidth, int dstHeight,
                                            int srcWidth, int srcHeight) {

        int inSampleSize = 1;
        // No downsampling happens unless a source side exceeds the target. The shorter source side
        // sets the ratio, rounded to the nearest int and not to a power of two; the decoder then
        // rounds it down. A ratio below 0.5 rounds to 0, which the decoder treats as 1. For
        // example, 3000x4000 to 1080x1920 uses 3000/1080 = 2.78, which rounds to 3 and is decoded
        // at 2.
        if (srcHeight > dstHeight || srcWidth > dstWidth) {

            if (srcWidth > srcHeight) {
                inSampleSize = Math.round((float) srcHeight
                        / (float) dstHeight);
            } else {
                inSampleSize = Math.round((float) srcWidth / (float) dstWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * 指定のパスを絶対パスに変換する(失敗時は指定のパスのまま)
     * @param path
     * @return
     */
    private static String getPath(String path){
        String retPath = path;
        try{
            // A relative path is resolved against the process working directory. A null path
            // throws in both attempts, and null is returned.
            retPath = new File(path).getAbsolutePath();
        }catch(Exception ex){
            try{
                retPath = new File(path).getCanonicalPath();
            }catch (Exception e2){}
        }
        return retPath;
    }

    public static Paint getPaintAntiAlias() {
        // Each call builds a new Paint, so callers can change it without affecting others.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        return p;
    }

    public static String encodeBase64(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels do not survive the round trip. NO_WRAP
        // keeps the Base64 text on one line.
        bmp.compress(CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String base64){
        // DEFAULT accepts input with or without line breaks. Invalid Base64 throws
        // IllegalArgumentException, and bytes that are not an image make decodeByteArray return
        // null, so the copy call throws NullPointerException.
        byte[] byts = Base64.decode(base64, Base64.DEFAULT);
        // The copy makes the result mutable and ARGB_8888 whatever format the JPEG decoded to.
        return BitmapFactory.decodeByteArray(byts, 0, byts.length).copy(Config.ARGB_8888, true);
    }

    /**
     * 指定のViewからBitmapを生成する
     * @param v
     * @return
     */
    public static Bitmap getViewBitmap(View v){
    	try{
	    	v.setDrawingCacheEnabled(true);
	    	// The drawing cache bitmap belongs to the view and is released when the cache is
	    	// disabled, so it is copied before disabling.
	    	Bitmap bitmap = v.getDrawingCache();
	    	if(bitmap == null) return null;
	    	bitmap = Bitmap.createBitmap(bitmap);
	    	v.setDrawingCacheEnabled(false);
	    	return bitmap;
    	}catch(OutOfMemoryError | Exception oom){
    		return null;
    	}
    }
    public static Bitmap getResizedBitmap768(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int inSampleSize = 1;
        int outWidth =768;
        int outHeight =0;
        options.inSampleSize = inSampleSize;
        // The whole file is decoded at full size before any scaling, so a very large image must
        // fit in memory once.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) return null;

        Config conf = bitmap.getConfig();

        if(conf==null) {
            conf = Config.ARGB_8888;
        }

        // For example, a 4032x3024 image has a ratio of 1.333, so outHeight = round(768 / 1.333) =
        // 576; a 3024x4032 image gives 768x1024.
        float ratio = (float) bitmap.getWidth()/(float)bitmap.getHeight();

        //横縦比をストレートが横幅768、縦幅auto
        outHeight=Math.round(outWidth/ratio);

        // Scaling happens only when both sides exceed 768. A 1000x700 image keeps its size, and so
        // does a 700x5000 one.
        if(bitmap.getWidth()>768 && bitmap.getHeight()>768){
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
            bitmap.recycle();
            bitmap = resizedBitmap;
        }
        // The EXIF canvas below follows the bitmap as it now is, scaled or not.
        outWidth = bitmap.getWidth();
        outHeight = bitmap.getHeight();

        ExifInterface exif = null;
        try {
            // If EXIF cannot be read, the image is returned without any rotation or flip.
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        // A missing tag gives ORIENTATION_UNDEFINED, which matches no case, leaves matrix null and
        // returns the bitmap as is.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        android.graphics.Matrix matrix = null;
        // 90度回転を伴う場合は出力の幅と高さを入れ替える
        int dstWidth = outWidth;
        int dstHeight = outHeight;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 左右反転
                matrix = new android.graphics.Matrix();
                matrix.postScale(-1, 1);
                // The mirror maps x to -x, so shifting by the width brings the pixels back into
                // [0, width].
                matrix.postTranslate(outWidth, 0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // 180度回転
                matrix = new android.graphics.Matrix();
                // Rotating about the centre keeps the image in place, so no translation is needed.
                matrix.postRotate(180, outWidth/2, outHeight/2);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 上下反転
                matrix = new android.graphics.Matrix();
                matrix.postScale(1, -1);
                matrix.postTranslate(0, outHeight);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // 左右反転＋反時計回りに90度回転
                matrix = new android.graphics.Matrix();
                // Rotating by -90 and then mirroring vertically maps (x, y) to (y, x), which
                // already lies inside the swapped canvas, so no translation follows.
                matrix.postRotate(-90);
                matrix.postScale(1, -1);
                dstWidth = outHeight;
                dstHeight = outWidth;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new android.graphics.Matrix();
                matrix.postRotate(90);
                // Rotating 90 maps (x, y) to (-y, x), which puts x in [-height, 0]; shifting by
                // outHeight brings it back onto the canvas.
                matrix.postTranslate(outHeight, 0);
                dstWidth = outHeight;
                dstHeight = outWidth;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: // 左右反転＋反時計回りに270度回転
                matrix = new android.graphics.Matrix();
                matrix.postRotate(90);
                matrix.postScale(1, -1);
                // The combined transform maps (x, y) to (outHeight - y, outWidth - x), which fits
                // the swapped canvas.
                matrix.postTranslate(outHeight, outWidth);
                dstWidth = outHeight;
                dstHeight = outWidth;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // Orientationを示す値が8の場合の処理
                matrix = new android.graphics.Matrix();
                matrix.postRotate(-90);
                // Rotating -90 maps (x, y) to (y, -x), which puts y in [-width, 0]; shifting by
                // outWidth brings it back onto the canvas.
                matrix.postTranslate(0, outWidth);
                dstWidth = outHeight;
                dstHeight = outWidth;
                break;
        }

        Bitmap orgImg = null;

        if (matrix != null) {
            // The new canvas is always ARGB_8888, whatever config the decoded bitmap had. The
            // source bitmap is recycled after drawing, so only the reoriented copy is returned.
            orgImg = Bitmap.createBitmap(dstWidth, dstHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(orgImg);
            canvas.drawBitmap(bitmap, matrix, new Paint());
            bitmap.recycle();
        }else {
            orgImg = bitmap;
        }

        return orgImg;
    }
}
