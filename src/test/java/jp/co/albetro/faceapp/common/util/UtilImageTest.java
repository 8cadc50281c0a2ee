/*
 * Checks UtilImage on files written into the cache folder. It covers PNG and JPEG saving with type
 * checks, size reading, re-saving to JPEG, saving with a media scan, RGB and HSV conversion, EXIF
 * tag copying, and recycling an ImageView's bitmap. Images come from UtilBitmapTest.bitmap, and a
 * plain text file serves as the non-image case.
 */
package jp.co.albetro.faceapp.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** UtilImage on real image files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilImageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a path in the cache folder; nothing is created until something writes there.
     */
    private File file(String name) {
        return new File(context.getCacheDir(), name);
    }

    @Test
    public void savesResavesAndTellsJpegFromPng() throws Exception {
        String png = file("a.png").getPath();
        String jpg = file("a.jpg").getPath();
        UtilImage.saveBitmapPng(UtilBitmapTest.bitmap(40, 30), png);
        UtilImage.saveBitmapJpeg(UtilBitmapTest.bitmap(40, 30), jpg);
        File other = file("a.txt");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write("not an image".getBytes());
        }
        assertTrue(UtilImage.getIsPngFile(new File(png)));
        assertFalse(UtilImage.getIsJpgFile(new File(png)));
        assertTrue(UtilImage.getIsJpgFile(new File(jpg)));
        assertFalse(UtilImage.getIsPngFile(new File(jpg)));
        assertFalse(UtilImage.getIsJpgFile(other));
        assertFalse(UtilImage.getIsPngFile(other));
        // A missing file gives false rather than an exception.
        assertFalse(UtilImage.getIsJpgFile(file("missing")));
        assertEquals(new Point(40, 30), UtilImage.getImageSizeFromPath(png));
        // The second argument divides the size: 40x30 with 2 reads as 20x15.
        assertEquals(new Point(20, 15), UtilImage.getImageSizeFromPath(jpg, 2));
        // A file that does not decode reports -1 by -1, the bounds BitmapFactory leaves when it
        // cannot read a header.
        assertEquals(new Point(-1, -1), UtilImage.getImageSizeFromPath(other.getPath()));

        String resaved = new File(file("out"), "b.jpg").getPath();
        // The out folder is never made here, so success means the call creates the destination's
        // parent folder.
        assertTrue(UtilImage.resaveImageToJpeg(png, resaved));
        assertTrue(UtilImage.getIsJpgFile(new File(resaved)));
        // A bare relative name fails, as does a source that is not an image.
        assertFalse(UtilImage.resaveImageToJpeg(png, "bare.jpg"));
        assertFalse(UtilImage.resaveImageToJpeg(other.getPath(), resaved + "2"));

        String scanned = file("scanned.jpg").getPath();
        int threads = Thread.activeCount();
        // The context overload also hands the path to the media scanner; the loop waits up to 100
        // tries of 10 ms for the scan to be recorded and for its worker thread to end.
        UtilImage.saveBitmapJpeg(context, UtilBitmapTest.bitmap(10, 10), scanned);
        for (int i = 0; i < 100 && (!ShadowMediaScannerConnection.getSavedPaths().contains(scanned)
                || Thread.activeCount() > threads); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(scanned));
        // The scan's own thread ends once the scan has run.
        assertTrue(Thread.activeCount() <= threads);
        assertTrue(UtilImage.getIsJpgFile(new File(scanned)));
    }

    @Test
    public void convertsBetweenRgbAndHsv() {
        // Hue is in degrees while saturation and value run 0 to 255: for (128, 255, 128) the
        // spread of 127 over a max of 255 gives saturation 127, and going back, min = 255 - 127 =
        // 128.
        assertArrayEquals(new int[]{120, 127, 255}, UtilImage.RGBtoHSV(128, 255, 128));
        assertArrayEquals(new int[]{128, 255, 128}, UtilImage.HSVtoRGB(120, 127, 255));
        assertArrayEquals(new int[]{330, 255, 255}, UtilImage.RGBtoHSV(255, 0, 128));
        assertArrayEquals(new int[]{240, 255, 255}, UtilImage.RGBtoHSV(0, 0, 255));
        assertArrayEquals(new int[]{0, 0, 0}, UtilImage.RGBtoHSV(0, 0, 0));
        // A hue of 360 wraps to red, while a negative hue yields black.
        assertArrayEquals(new int[]{255, 0, 0}, UtilImage.HSVtoRGB(360, 255, 255));
        assertArrayEquals(new int[]{255, 0, 128}, UtilImage.HSVtoRGB(330, 255, 255));
        assertArrayEquals(new int[]{0, 0, 0}, UtilImage.HSVtoRGB(-60, 255, 255));
    }

    @Test
    public void copiesExifTagsKeepingTheDestinationsOwn() throws IOException {
        String src = file("src.jpg").getPath();
        String dest = file("dest.jpg").getPath();
        UtilImage.saveBitmapJpeg(UtilBitmapTest.bitmap(20, 10), src);
        UtilImage.saveBitmapJpeg(UtilBitmapTest.bitmap(20, 10), dest);
        ExifInterface exif = new ExifInterface(src);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        exif = new ExifInterface(dest);
        exif.setAttribute(ExifInterface.TAG_MODEL, "Kept");
        exif.saveAttributes();

        // Tags the source has overwrite the destination's, and a tag only the destination has,
        // Model here, survives.
        UtilImage.copyExifInterface(src, dest);
        exif = new ExifInterface(dest);
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("Kept", exif.getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    public void recycleBitmapClearsTheImageView() {
        ImageView view = new ImageView(context);
        Bitmap bitmap = UtilBitmapTest.bitmap(10, 10);
        view.setImageBitmap(bitmap);
        // The bitmap is recycled and the view keeps a drawable whose bitmap is null; a null view
        // is accepted without error.
        UtilImage.recycleBitmap(view);
        assertTrue(bitmap.isRecycled());
        assertNull(((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap());
        UtilImage.recycleBitmap(null);
    }
}
