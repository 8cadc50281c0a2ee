/*
 * Hosts a full-screen web page in a WebView and bridges it to native features: banner and
 * interstitial ads, analytics events, gallery picking, camera capture for page file inputs, and
 * image sharing. Navigation is intercepted: an http(s) link other than base_url is passed to
 * UtilIntent.accessURL, and anything else is parsed as a scheme command (getimagelibrary,
 * fullscreenad, share, pushappevent), then passed to onScheme for subclasses. Subclasses supply
 * base_url and the ad unit IDs, and may override onPageFinishedUrl and onScheme. A gallery image
 * travels through App fields: onActivityResult stores its path, PopupImageConfirmActivity copies
 * it to onSendImagePath on OK, and onResume sends it to the page as Base64.
 */
package jp.co.albetro.faceapp.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;
import java.util.Objects;

import jp.co.albetro.faceapp.common.Data.UserPref;
import jp.co.albetro.faceapp.common.util.UtilBitmap;
import jp.co.albetro.faceapp.common.util.UtilImage;
import jp.co.albetro.faceapp.common.util.UtilIntent;

public class BaseMainActivity extends AppCompatActivity {
	private static final String TYPE_IMAGE = "image/*";
	/**
	 * INPUT_FILE_REQUEST_CODE returns camera captures for page file inputs, and RESULT_LOAD_IMG
	 * returns gallery picks. REQUEST_CAMERA is sent with the permission request, while
	 * REQUEST_READ_EXTERNAL_STORAGE is only matched when results come back.
	 */
	private static final int INPUT_FILE_REQUEST_CODE = 20001;
	private static final int RESULT_LOAD_IMG = 20002;
	private static final int REQUEST_CAMERA = 10002;
	private static final int REQUEST_READ_EXTERNAL_STORAGE = 10001;

	/**
	 * Created with the no-argument constructor during construction, so delayed runnables posted
	 * here run on the thread that built the activity.
	 */
	@NonNull
	protected final Handler mHandler = new Handler();
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set by onReceivedError during a load and read in onPageFinished. Only the retry button
	 * clears it.
	 */
	private boolean mIsFailure = false;
	/**
	 * Set by launchCamera to the FileProvider URI the camera writes to. onActivityResult hands it
	 * to the page on success, because the image arrives through EXTRA_OUTPUT and not through the
	 * result intent.
	 */
	private Uri cameraUri = null;
	/**
	 * Only one of the two callbacks is pending at a time, depending on which chooser API the
	 * WebView used. Each callback is answered and then nulled, or answered with null when a newer
	 * chooser replaces it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remote WebView debugging is turned on only in debuggable builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // タイトルを表示しない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   // ステータスバー非表示
		setContentView(R.layout.activity_main);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// AdMob Banner
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(admob_banner_unit_id());
		LinearLayout layout = findViewById(R.id.adViewLayout);
		layout.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// AdMob interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(admob_interstitial_unit_id());
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		// パーミッション許可
		requestPermissonCamera();

		// Cookies are wiped on every start. Lollipop and later use the asynchronous removal, and
		// older releases go through CookieSyncManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager
					.createInstance(getApplicationContext());
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
		WebView webview = getWebView();

		// キャッシュを削除
		webview.clearCache(true);
		// Removes the legacy WebView database files as well as the in-memory and disk cache, so
		// each launch starts with no cached content.
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");

		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// ロード
		final String base_url = base_url();
		webview.loadUrl(base_url);
		webview.setWebChromeClient(MyWebChromeClient());

		// ソフトウェアレイヤーで描画する
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Renders on a software layer. The paint is white and anti-aliased.
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(@NonNull WebView view, @NonNull String url) {
				// Any error recorded during the load hides the page and shows a dialog that cannot
				// be dismissed. The only choices are retrying base_url or ending the app.
				if (mIsFailure) {
					view.setVisibility(View.GONE);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseMainActivity.this);
					alertDialog.setTitle("").setMessage("読み込みに失敗しました。\r\n電波状況が良いところでアプリをご利用ください。")
							.setPositiveButton("もう一度", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									mIsFailure = false;
									loadUrl(base_url);
								}
							}).setNegativeButton("アプリ終了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									System.exit(0);
								}
							}).setCancelable(false).show();
				} else {
					// Only an exact match with base_url reveals the page. After 100 ms it then
					// runs the onPageFinishedUrl script, which by default calls WebViewLoad with
					// the app version and device ID. An empty script is skipped.
					if (base_url.equals(url)) {
						view.setVisibility(View.VISIBLE);
						final String loadUrl = onPageFinishedUrl();
						if (loadUrl.length() > 0) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadUrl(loadUrl);
								}
							}, 100);
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only this older overload is overridden. The flag it sets is acted on when the
				// page finishes.
				mIsFailure = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
				openURL(url, view);
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
				openURL(request.getUrl().toString(), view);
				return true;
			}

			private void openURL(String url, WebView view) {
				// A URL starting with "http" that is not base_url stops loading and goes to an
				// external handler. Every other URL, including base_url itself, is treated as a
				// scheme command.
				if (!base_url.equals(url) && url.indexOf("http") == 0) {
					view.stopLoading();
					UtilIntent.accessURL(BaseMainActivity.this, url);
				} else {
					String image = "";
					Uri uri = Uri.parse(url.replaceAll("#!/", ""));
					String fuc = uri.getScheme();
					String fuc_query = uri.getQuery();
					String fuc_host = uri.getAuthority();
					String fuc_path = uri.getPath();
					uri = Uri.parse(fuc + "://app.example/api?" + uri.getEncodedQuery());
					// Schemes not listed here do nothing in this switch. onScheme runs afterwards
					// for every scheme, handled or not.
					switch (fuc) {
						case "getimagelibrary":
							launchGallery();
							break;
						case "fullscreenad":
							showInterstitial();
							break;
						case "share":
							String message = uri.getQueryParameter("message");
							String tag = uri.getQueryParameter("tag");
							try {
								// A missing image parameter yields null. share treats null, "" and
								// "null" alike and captures the WebView instead.
								image = uri.getQueryParameter("image");
							} catch (Exception e) {
								// 取得失敗時
							}
							share(message, tag, image);
							break;
						case "pushappevent":
							String event_name = uri.getQueryParameter("event_name");
							logEvent(event_name);
							break;
					}
					onScheme(fuc, fuc_query, fuc_host, fuc_path, uri);
				}
			}
		});

		// スプラッシュアニメーション
		final View viewSplash = findViewById(R.id.viewSplash);
		// After 2.5 s the splash fades out over 1 s. setFillAfter keeps it transparent until the
		// end callback sets it to GONE.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						viewSplash.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				viewSplash.startAnimation(anim);
			}
		}, 2500);
	}

	/**
	 * Hook for subclasses. It receives the raw scheme, query, authority and path of the stripped
	 * URL, plus the rebuilt hierarchical URI.
	 */
	protected void onScheme(String fuc, String fuc_query, String fuc_host, String fuc_path, Uri uri) {
	}

	/**
	 * Subclasses must return the start page. It is loaded in onCreate and compared exactly against
	 * finished and clicked URLs.
	 */
	protected String base_url() {
		return "";
	}

	/**
	 * The default value is a javascript: URL. onPageFinished loads it 100 ms after the base page
	 * finishes.
	 */
	protected String onPageFinishedUrl() {
		return "javascript:WebViewLoad('" + App.getAppVersion() + "','" + UserPref.getDeviceID() + "');";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty onSendImagePath means the confirm screen was accepted. The image is resized
		// through UtilBitmap, Base64-encoded, recycled and handed to the page's
		// WebViewGetImageData.
		if (!Objects.equals(App.getInstance().onSendImagePath, "")) {
			// 画像を768サイズとして表示 onActivityResultから戻った場合の想定
			Bitmap bmp = UtilBitmap.getResizedBitmap768(App.getInstance().onSendImagePath);
			// The path is cleared before the null check, so an image that fails to load is not
			// retried on the next resume.
			App.getInstance().onSendImagePath = "";
			if (bmp == null) return;

			String base64Data = UtilBitmap.encodeBase64(bmp);
			bmp.recycle();
			loadUrl("javascript:WebViewGetImageData('" + base64Data + "');");
		}
	}

	public WebView getWebView() {
		return findViewById(R.id.webview);
	}

	public void loadUrl(String str) {
		getWebView().loadUrl(str);
	}

	public void evaluateJavascript(String script) {
		getWebView().evaluateJavascript(script, null);
	}

	/**
	 * Shows the interstitial only once it has loaded. Nothing in this class requests another ad
	 * after it has been shown.
	 */
	public void showInterstitial() {
		try {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		} catch (Exception e) {
		}
	}

	public void share(final String share_message, final String share_tag, final String share_image) {
		try {
			// The work runs after 500 ms on mHandler. The try block only guards the post itself,
			// not the runnable.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					File shareDir = getFilesDir();
					if (!shareDir.exists()) {
						if (!shareDir.mkdirs()) {
							return;
						}
					}
					Bitmap bitmap;
					// The image comes from the Base64 parameter when there is one. A missing
					// value, or bytes BitmapFactory cannot decode, fall back to a snapshot of the
					// WebView.
					if (share_image == null || Objects.equals(share_image, "") || Objects.equals(share_image, "null")) {
						bitmap = UtilBitmap.getViewBitmap(getWebView());
					} else {
						byte[] decodedByte = Base64.decode(share_image, Base64.DEFAULT);
						bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
						if (bitmap == null) {
							bitmap = UtilBitmap.getViewBitmap(getWebView());
						}
					}

					// The same file name in the internal files directory is overwritten on every
					// share. If the JPEG was not written, no chooser is shown.
					String packageStorage = new File(shareDir, ".share_faceapp.jpg").getAbsolutePath();
					UtilImage.saveBitmapJpeg(bitmap, packageStorage);
					File file = new File(packageStorage);
					if (file.exists()) {
						// The file is exposed through the FileProvider authority
						// "<package>.fileprovider", which must match the provider declared for the
						// app.
						Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), App.getAppPackageName() + ".fileprovider", file);
						ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(BaseMainActivity.this);
						builder.setChooserTitle("連携先を選択");
						// The text reads as message, space, '#', tag. For example, "hi" and "face"
						// give "hi #face", and a missing message shows as "null".
						builder.setText(share_message + " #" + share_tag);
						builder.setStream(contentUri);
						builder.setType("image/jpeg");
						builder.startChooser();
					}
				}
			}, 500);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Every event carries device "android" and the app version, whatever the name passed in from
	 * the page.
	 */
	protected void logEvent(String event_name) {
		Bundle params = new Bundle();
		params.putString("device", "android");
		params.putString("version", App.getAppVersion());
		mFirebaseAnalytics.logEvent(event_name, params);
	}

	// 広告ID
	protected String admob_banner_unit_id() {
		return "";
	}

	protected String admob_interstitial_unit_id() {
		return "";
	}

	/**
	 * If either permission is missing, both are requested together under REQUEST_CAMERA.
	 * onRequestPermissionsResult may call this again.
	 */
	public void requestPermissonCamera() {
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[],
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case REQUEST_CAMERA:
				// fall through
			case REQUEST_READ_EXTERNAL_STORAGE: {
				// Only the first result (camera) is checked. An empty result, as when the prompt
				// is cancelled, asks again, and so does a denial unless it was "don't ask again".
				if (grantResults.length <= 0
						|| (grantResults[0] != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))) {
					requestPermissonCamera();
				}
			}
		}
	}

	/**
	 * The picked image comes back under RESULT_LOAD_IMG. A failure to start the picker is ignored.
	 */
	public void launchGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Intent chooserIntent = Intent.createChooser(intent, "画像を選択");
			startActivityForResult(chooserIntent, RESULT_LOAD_IMG);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			switch (requestCode) {
				// This answers the pending file chooser. On RESULT_OK it sends cameraUri,
				// otherwise null, and then clears the callback so the next chooser starts fresh.
				// With no pending callback, the result goes to super.
				case INPUT_FILE_REQUEST_CODE:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (mFilePathCallback == null) {
							super.onActivityResult(requestCode, resultCode, intent);
							return;
						}
						Uri[] results = null;
						if (resultCode == Activity.RESULT_OK) {
							if (cameraUri != null) {
								results = new Uri[]{cameraUri};
							}
						}
						mFilePathCallback.onReceiveValue(results);
						mFilePathCallback = null;
					} else {
						if (mUploadMessage == null) {
							super.onActivityResult(requestCode, resultCode, intent);
							return;
						}
						Uri result = null;
						if (resultCode == Activity.RESULT_OK) {
							result = cameraUri;
						}
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
					break;
				case RESULT_LOAD_IMG:
					// A file URI gives its path directly, and a content URI is resolved through
					// the DATA column. Any failure along the way shows the same toast.
					if (resultCode == RESULT_OK && null != intent) {
						try {
							String tmpImagePath = null;

							Uri imageUri = intent.getData();
							if (imageUri != null) {
								String scheme = imageUri.getScheme();
								if ("file".equals(scheme)) {
									tmpImagePath = imageUri.getPath();
								} else if ("content".equals(scheme)) {
									Cursor cursor = getContentResolver().query(imageUri,
											new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
									if (cursor != null) {
										try {
											cursor.moveToFirst();
											int index = cursor.getColumnIndex(MediaStore
													.Images.ImageColumns.DATA);
											tmpImagePath = cursor.getString(index);
										} finally {
											cursor.close();
										}
									}
								}
							}

							if (tmpImagePath != null) {
								// The path is only stored here. The page receives the image later,
								// in onResume, after the confirm screen's OK.
								App.getInstance().onSelectedGalleryImagePath = tmpImagePath;

								Intent i2 = new Intent(getApplication(), PopupImageConfirmActivity.class);
								startActivity(i2);
								// 確認画面でOKが押されるとonResumeで画像データが送られる
							} else {
								Toast.makeText(this, "画像の取得に失敗しました", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(this, "画像の取得に失敗しました", Toast.LENGTH_SHORT).show();
						}
					} else {
						super.onActivityResult(requestCode, resultCode, intent);
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, intent);
					break;
			}
		} catch (Exception e) {
			// 例外は無視する
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation. OK runs the default back behaviour, and Cancel just closes
		// the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("").setMessage("アプリを終了します。\r\nよろしいですか？")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BaseMainActivity.super.onBackPressed();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@NonNull
	private WebChromeClient MyWebChromeClient() {
		return new WebChromeClient() {
			// For Lollipop 5.0+ Devices
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
				// A chooser still waiting for an answer is closed with null before the new
				// callback is stored.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePath;

				// デバイスのカメラを起動する
				launchCamera();
				return true;
			}

			// 旧バージョンのWebView向け
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			// All three overloads end in the three-argument one. It ignores acceptType and capture
			// and always opens the camera.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;

				launchCamera();
			}

			// The capture target is a fixed file in the files directory, exposed through
			// FileProvider and stored in cameraUri before the camera starts. The first activity
			// that resolves ACTION_IMAGE_CAPTURE is pinned as the handler. With none, get(0)
			// throws and the catch block reports a cancel.
			private void launchCamera() {
				try {
					File shareDir = getFilesDir();
					if (!shareDir.exists()) {
						if (!shareDir.mkdirs()) {
							return;
						}
					}
					String packageStorage = new File(shareDir, ".camera_faceapp.jpg").getAbsolutePath();
					File file = new File(packageStorage);
					String authority = App.getAppPackageName() + ".fileprovider";
					cameraUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);

					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
					intent.setPackage(list.get(0).activityInfo.packageName);
					intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					// Grants the camera app write access to the FileProvider URI so it can save
					// the photo there.
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
				}catch (Exception e) {
					e.getMessage();
					// No camera could be started: the page's file input is told nothing was chosen.
					onActivityResult(INPUT_FILE_REQUEST_CODE, RESULT_CANCELED, null);
				}
			}
		};
	}
}
