/*
 * Drives MainActivity's image features through the WebViewClient and WebChromeClient it installs
 * on its WebView. These features are picking a gallery image, confirming it in
 * PopupImageConfirmActivity and posting it to the page as Base64, sharing a page image or a
 * WebView capture through a FileProvider URI, and answering a page's file input with a camera
 * photo. Each test starts from a freshly set up activity with FileProvider's root cache cleared.
 * Helpers trigger the app's URL schemes, deliver activity results through the shadows, and read
 * back the started intents, the loaded JavaScript URL or the written share file.
 */
package jp.co.albetro.faceapp.love_affair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.albetro.faceapp.common.PopupImageConfirmActivity;
import jp.co.albetro.faceapp.common.R;

/** Gallery image, share and file input, through the clients that the app sets on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class ImageFlowTest {
    /**
     * Content URI prefix that the app's FileProvider gives files in its files folder; the shared
     * and camera files are named under it.
     */
    private static final String PROVIDER = "content://jp.co.albetro.faceapp.love_affair.fileprovider/files/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webview;
    private WebViewClient client;
    /**
     * The URL loaded at setup, used to tell whether anything was sent to the page later.
     */
    private String baseUrl;

    @Before
    public void launch() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache, which outlives each test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup runs the activity through create, start and resume, so the WebView and its clients
        // exist when read below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webview = activity.getWebView();
        client = shadowOf(webview).getWebViewClient();
        baseUrl = shadowOf(webview).getLastLoadedUrl();
        // Drops any activity started during launch so each test sees only the intents it causes.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File writeJpeg(int width, int height) throws IOException {
        // Always the same name, so each call overwrites the last picked image.
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        return file;
    }

    private IntentForResult pickGallery() {
        // Loading the getimagelibrary scheme through the client makes the activity start a chooser
        // for a result; the queue is cleared so later reads see only what follows.
        client.shouldOverrideUrlLoading(webview, "getimagelibrary://");
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        return chooser;
    }

    private PopupImageConfirmActivity pickAndConfirm(Uri picked) {
        // Answers the chooser with the picked URI as data, after which the activity starts the
        // confirm popup.
        shadowOf(activity).receiveResult(pickGallery().intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupImageConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Pausing the main activity before the popup lets controller.resume later play its return
        // from the popup.
        controller.pause();
        return Robolectric.buildActivity(PopupImageConfirmActivity.class, confirm).setup().get();
    }

    private static void tap(Activity popup, String word) {
        // The buttons sit in the second child of the image view's parent and are matched by their
        // label.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) popup.findViewById(R.id.image_conf).getParent()).getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (word.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void galleryImageIsConfirmedAt768AndSentToThePageOnOk() throws IOException {
        IntentForResult chooser = pickGallery();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("画像を選択", chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        PopupImageConfirmActivity popup = pickAndConfirm(Uri.fromFile(writeJpeg(1000, 800)));
        ImageView shown = popup.findViewById(R.id.image_conf);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A 1000x800 pick is shown at 768x614, the same 768 resizing that UtilBitmapTest checks.
        assertEquals(768, bitmap.getWidth());
        assertEquals(614, bitmap.getHeight());
        popup.onBackPressed();
        // Back leaves the popup open, so the user has to choose a button.
        assertFalse(popup.isFinishing());

        tap(popup, "OK");
        assertTrue(popup.isFinishing());
        controller.resume();
        String sent = shadowOf(webview).getLastLoadedUrl();
        assertTrue(sent.startsWith("javascript:WebViewGetImageData('") && sent.endsWith("');"));
        // 32 is the length of javascript:WebViewGetImageData(' (11 + 19 + 2) and 3 that of the
        // closing '); which leaves the Base64 JPEG, 768 wide.
        byte[] image = Base64.decode(sent.substring(32, sent.length() - 3), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        assertEquals(768, options.outWidth);
    }

    @Test
    public void cancelSendsNothing() throws IOException {
        tap(pickAndConfirm(Uri.fromFile(writeJpeg(300, 200))), "Cancel");
        controller.resume();
        // Nothing new was loaded, so the page never received an image.
        assertEquals(baseUrl, shadowOf(webview).getLastLoadedUrl());
    }

    /** Hands out the DATA column as a media provider does. */
    public static class ImageProvider extends ContentProvider {
        /**
         * Set before the provider is registered; every query returns it in a one-row DATA cursor
         * whatever the projection or selection.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contentUriIsReadThroughItsDataColumnAndNoPathShowsToast() throws IOException {
        ImageProvider.path = writeJpeg(300, 200).getAbsolutePath();
        Robolectric.setupContentProvider(ImageProvider.class, "test.images");
        PopupImageConfirmActivity popup = pickAndConfirm(Uri.parse("content://test.images/1"));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.image_conf)).getDrawable()).getBitmap();
        // The content URI was resolved to the written file through its DATA column, and the image
        // is kept at 300 wide.
        assertEquals(300, bitmap.getWidth());

        // A result with no data gives a failure toast and starts no popup.
        shadowOf(activity).receiveResult(pickGallery().intent, Activity.RESULT_OK, new Intent());
        assertEquals("画像の取得に失敗しました", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent shareAndWait(String url) {
        client.onPageFinished(webview, baseUrl);
        // Lets the page-finished work queued on the main looper run before the share is asked for.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        shadowOf(activity).clearNextStartedActivities();
        client.shouldOverrideUrlLoading(webview, url);
        // The chooser appears only after a 500 ms delay: there is nothing at 499 ms and one at
        // 500.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("連携先を選択", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The image travels as .share_faceapp.jpg in the files folder, reached through the
        // FileProvider URI.
        assertEquals(Uri.parse(PROVIDER + ".share_faceapp.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    private BitmapFactory.Options sharedFileBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the bounds of the file the share wrote, without decoding pixels.
        BitmapFactory.decodeFile(new File(activity.getFilesDir(), ".share_faceapp.jpg").getPath(), options);
        return options;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsPageImageOrCaptureOfTheWebView() {
        // A page percent-encodes the '+' of its Base64 once: take an image whose Base64 has one.
        int width = 40;
        String image;
        // Widens the image one pixel at a time until its Base64 holds a '+', which Uri.encode
        // turns into %2B.
        while (!(image = Base64.encodeToString(jpeg(width, 30), Base64.NO_WRAP)).contains("+")) {
            width++;
        }
        Intent send = shareAndWait("share://x?message=m&tag=t&image=" + Uri.encode(image));
        // The text joins the message and the tag with a # in front of the tag.
        assertEquals("m #t", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(width, sharedFileBounds().outWidth);

        // Robolectric's WebView never takes a frame: give it the one that a device's layout gives.
        ReflectionHelpers.setField(webview, "mRight", 320);
        ReflectionHelpers.setField(webview, "mBottom", 400);
        shareAndWait("share://x?message=m&tag=t&image=null");
        assertEquals(320, sharedFileBounds().outWidth);
        assertEquals(400, sharedFileBounds().outHeight);
        // The file is removed so the next bounds can only come from a file the next share writes.
        new File(activity.getFilesDir(), ".share_faceapp.jpg").delete();

        // Base64 that does not decode as an image falls back to capturing the WebView, as the 400
        // height shows.
        shareAndWait("share://x?message=m&tag=t&image=" + Base64.encodeToString("not an image".getBytes(), Base64.NO_WRAP));
        assertEquals(400, sharedFileBounds().outHeight);
    }

    @Test
    public void fileInputTakesACameraPhotoThroughTheFileProvider() throws ReflectiveOperationException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a camera activity lets the capture intent resolve, and the intent is then
        // aimed at that package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;

        assertTrue(chrome.onShowFileChooser(webview, callback, null));
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals("com.example.camera", capture.intent.getPackage());
        assertEquals(1, capture.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.parse(PROVIDER + ".camera_faceapp.jpg"), output);
        // With RESULT_OK the callback receives the one output URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(0));

        // A second chooser while one is pending answers the earlier callback with null; cancelling
        // the open capture then answers null too, which makes three answers.
        chrome.onShowFileChooser(webview, callback, null);
        chrome.onShowFileChooser(webview, callback, null);
        assertNull(answers.get(1));
        capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(2));

        // An old WebView calls openFileChooser instead: it starts the same camera.
        List<Uri> uploads = new ArrayList<>();
        ValueCallback<Uri> upload = uploads::add;
        // Reached by reflection on the client's own class, with a single ValueCallback<Uri>
        // parameter.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, upload);
        assertEquals(output, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Calling it again while one is pending answers the first upload callback with null, and
        // that is the only answer given.
        openFileChooser.invoke(chrome, upload);
        assertEquals(1, uploads.size());
        assertNull(uploads.get(0));
    }
}
