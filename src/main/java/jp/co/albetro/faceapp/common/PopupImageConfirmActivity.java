/*
 * Confirms a gallery image before it is sent to the page. It shows App.onSelectedGalleryImagePath
 * resized to 768. OK copies that path into onSendImagePath, which BaseMainActivity.onResume then
 * picks up, and Cancel clears both fields.
 */
package jp.co.albetro.faceapp.common;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.albetro.faceapp.common.util.UtilBitmap;
import jp.co.albetro.faceapp.common.util.UtilImage;

public class PopupImageConfirmActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // タイトルを表示しない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    // ステータスバー非表示
		setContentView(R.layout.popup_image_confirm);

		// Cleared on open, so onSendImagePath is only set once OK is pressed.
		App.getInstance().onSendImagePath = "";

		ImageView confirmImage = findViewById(R.id.image_conf);
		// 768サイズの画像に変換
		confirmImage.setImageBitmap(UtilBitmap.getResizedBitmap768(App.getInstance().onSelectedGalleryImagePath));
	}

	@Override
	protected void onDestroy() {
		ImageView img = findViewById(R.id.image_conf);
		// The displayed bitmap is recycled when the screen is destroyed.
		UtilImage.recycleBitmap(img);
		super.onDestroy();
	}

	public void onClick_AtenaConfirmOK(View myView) {
		App.getInstance().onSendImagePath = App.getInstance().onSelectedGalleryImagePath;
		this.finish();
	}

	public void onClick_AtenaConfirmCancel(View myView) {
		App.getInstance().onSendImagePath = "";
		App.getInstance().onSelectedGalleryImagePath = "";
		this.finish();
	}

	/**
	 * Back does nothing here, so only the OK and Cancel buttons close this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
