/*
 * Exercises UtilBitmap's decoding, resizing, EXIF-aware 768 resizing, drawable and view
 * conversion, and sample-size maths on real bitmaps drawn with native graphics. Shared helpers
 * make solid red bitmaps and JPEG files with a blue 20x20 top-left square and an optional EXIF
 * orientation. This lets a test tell where the image's corner ended up after a rotation or
 * mirroring. UtilImageTest reuses bitmap from here.
 */
package jp.co.albetro.faceapp.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** UtilBitmap on real image files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilBitmapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Solid, opaque red ARGB_8888; other tests in the package draw their images with it too.
     */
    static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Writes into the cache folder at quality 90, replacing any file of that name; orientation 0
     * leaves the EXIF tag unwritten.
     */
    static String jpegFile(Context context, String name, int width, int height, int orientation) throws IOException {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = bitmap(width, height);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 0, 20, 20, blue);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    /**
     * Compares as one WxH string so a failure shows both sizes together.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** A JPEG's red, drawn where the image should be (an undrawn pixel is transparent). */
    private static void assertRed(int pixel) {
        // Loose bounds allow for JPEG colour drift, and full alpha rejects pixels the result never
        // drew.
        assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) == 255 && Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void decodesFromPathUrlBytesAndBase64() throws IOException {
        String path = jpegFile(context, "a.jpg", 400, 300, 0);
        assertSize(400, 300, UtilBitmap.getBitmapFromPath(path));
        assertNull(UtilBitmap.getBitmapFromPath(path + ".missing"));
        // A 400x300 file asked at 150x150 comes back halved to 200x150, which brings the shorter
        // side, 300, down to the requested 150.
        assertSize(200, 150, UtilBitmap.getBitmapFromPath(path, 150, 150, Bitmap.Config.ARGB_8888));
        assertSize(400, 300, UtilBitmap.getBitmapFromURL("file:" + path, Bitmap.Config.ARGB_8888));
        assertNull(UtilBitmap.getBitmapFromURL("file:" + path + ".missing", Bitmap.Config.ARGB_8888));

        byte[] png = UtilBitmap.getBitmap2Byte(bitmap(30, 20));
        // The byte form is PNG, as the first four bytes of its signature show.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertSize(30, 20, UtilBitmap.getByte2Bitmap(png));
        assertNull(UtilBitmap.getByte2Bitmap(null));
        assertSize(30, 20, UtilBitmap.getSampledBitmapFromByte(context, png));

        Bitmap back = UtilBitmap.decodeBase64(UtilBitmap.encodeBase64(bitmap(30, 20)));
        assertSize(30, 20, back);
        // The Base64 round trip gives a mutable bitmap with the red pixels intact.
        assertTrue(back.isMutable());
        assertRed(back.getPixel(5, 5));
    }

    @Test
    public void resizesBySizeAndByScaleTruncating() throws IOException {
        Bitmap source = bitmap(333, 100);
        assertSize(50, 40, UtilBitmap.getResizedBitmap(source, 50, 40, Bitmap.Config.ARGB_8888));
        // Scaled sizes truncate: 333 x 0.5 = 166.5 becomes 166, and 100 x 0.25 = 25.
        assertSize(166, 25, UtilBitmap.getResizedBitmap(source, 0.5f, 0.25f, Bitmap.Config.ARGB_8888));
        String path = jpegFile(context, "b.jpg", 400, 300, 0);
        assertSize(80, 60, UtilBitmap.getResizedBitmap(path, 80, 60, Bitmap.Config.ARGB_8888));
        // From a file the scales apply to the decoded 400x300: 400 x 0.25 = 100 and 300 x 0.5 =
        // 150.
        assertSize(100, 150, UtilBitmap.getResizedBitmap(path, 0.25f, 0.5f, Bitmap.Config.ARGB_8888));
        // createBitmapFromScale rounds instead: 333 x 0.6 is 199.8 and gives 200, while 100 x 1.5
        // gives 150.
        assertSize(200, 150, UtilBitmap.createBitmapFromScale(source, 0.6f, 1.5f));
        assertSize(10, 20, UtilBitmap.createBitmapFromSize(source, 10, 20));
    }

    @Test
    public void resizes768WithExifOrientation() throws IOException {
        // 1000x800 comes down to 768 wide, with 800 x 768 / 1000 = 614.4 truncated to 614; 300x200
        // stays as it is, and so does 1000x500 though it is wider than 768.
        assertSize(768, 614, UtilBitmap.getResizedBitmap768(jpegFile(context, "big.jpg", 1000, 800, 1)));
        assertSize(300, 200, UtilBitmap.getResizedBitmap768(jpegFile(context, "small.jpg", 300, 200, 0)));
        assertSize(1000, 500, UtilBitmap.getResizedBitmap768(jpegFile(context, "wide.jpg", 1000, 500, 0)));

        Bitmap turned = UtilBitmap.getResizedBitmap768(jpegFile(context, "big6.jpg", 1000, 800, 6));
        // Orientation 6 is a quarter turn, so the size swaps to 614x768, and red in both far
        // corners shows the turned image fills the whole bitmap.
        assertSize(614, 768, turned);
        assertRed(turned.getPixel(0, 0));
        assertRed(turned.getPixel(613, 767));
        Bitmap small = UtilBitmap.getResizedBitmap768(jpegFile(context, "small6.jpg", 300, 200, 6));
        // The quarter turn is applied even when no resize is needed.
        assertSize(200, 300, small);
        assertRed(small.getPixel(0, 0));
        assertRed(small.getPixel(199, 299));

        // The source's blue top-left corner lands where each mirroring orientation puts it, and
        // the opposite corner is drawn too.
        for (int[] corner : new int[][]{{2, 1, 0}, {4, 0, 1}, {5, 0, 0}, {7, 1, 1}}) {
            // Each entry holds the EXIF orientation, then 0 or 1 for left or right and 0 or 1 for
            // top or bottom, naming where the blue corner must land.
            Bitmap mirrored = UtilBitmap.getResizedBitmap768(jpegFile(context, "m.jpg", 300, 200, corner[0]));
            int right = mirrored.getWidth() - 1;
            int bottom = mirrored.getHeight() - 1;
            int pixel = mirrored.getPixel(corner[1] * right, corner[2] * bottom);
            assertTrue(corner[0] + ": " + Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
            // The diagonally opposite corner must hold the image's red, not an undrawn transparent
            // pixel.
            assertRed(mirrored.getPixel(right - corner[1] * right, bottom - corner[2] * bottom));
        }
    }

    @Test
    public void convertsDrawablesAndCapturesViews() {
        Bitmap bitmap = bitmap(30, 20);
        // Wrapping a bitmap in a drawable and unwrapping it returns the very same instance; a
        // drawable that holds no bitmap gives null.
        assertSame(bitmap, UtilBitmap.getDrawable2Bitmap(UtilBitmap.getBitmap2Drawable(context.getResources(), bitmap)));
        assertNull(UtilBitmap.getDrawable2Bitmap(new ColorDrawable(Color.BLUE)));
        Bitmap immutable = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap mutable = UtilBitmap.getBitmapMutable(immutable, false);
        assertTrue(mutable.isMutable());
        // With false, an immutable input comes back as a mutable ARGB_4444 copy; an already
        // mutable one is returned unchanged.
        assertEquals(Bitmap.Config.ARGB_4444, mutable.getConfig());
        assertSame(mutable, UtilBitmap.getBitmapMutable(mutable, true));
        assertTrue(UtilBitmap.getResource2Drawable(context, android.R.drawable.ic_delete) instanceof BitmapDrawable);
        assertTrue(UtilBitmap.getResources2Bitmap(context.getResources(), android.R.drawable.ic_delete).getWidth() > 0);

        View view = new View(context);
        // A view never laid out has no size and captures as null; after a 30x20 layout the capture
        // shows its green background.
        assertNull(UtilBitmap.getViewBitmap(view));
        view.setBackgroundColor(Color.GREEN);
        view.layout(0, 0, 30, 20);
        Bitmap capture = UtilBitmap.getViewBitmap(view);
        assertSize(30, 20, capture);
        assertEquals(Color.GREEN, capture.getPixel(10, 10));
    }

    @Test
    public void sampleSizeFollowsTheShorterSideAndTheScreen() {
        // Arguments 1080, 1920, 4000, 3000 give 2; 1080, 1920, 1000, 1000 give 1; and 1000, 1000,
        // 1200, 400 give 0, which BitmapFactory treats as 1 when decoding.
        assertEquals(2, UtilBitmap.calculateInSampleSize(1080, 1920, 4000, 3000));
        assertEquals(1, UtilBitmap.calculateInSampleSize(1080, 1920, 1000, 1000));
        assertEquals(0, UtilBitmap.calculateInSampleSize(1000, 1000, 1200, 400));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The context overload takes its target from the display metrics, so a source four times
        // the screen each way gives 4.
        options.outWidth = context.getResources().getDisplayMetrics().widthPixels * 4;
        options.outHeight = context.getResources().getDisplayMetrics().heightPixels * 4;
        assertEquals(4, UtilBitmap.calculateInSampleSize(context, options));
    }
}
