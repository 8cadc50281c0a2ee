package jp.co.albetro.faceapp.love_affair;

import android.os.Bundle;

import java.util.Date;

import jp.co.albetro.faceapp.common.BaseMainActivity;

public class MainActivity extends BaseMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    protected String base_url(){
        // The current time in milliseconds is appended as a query value, so each start requests a
        // distinct URL; a retry reloads the URL captured at start.
        return "https://service.example/app_love_affair/?time=" + new Date().getTime();
    }

    @Override
    protected String admob_banner_unit_id() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }

    @Override
    protected String admob_interstitial_unit_id() {
        return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }
}
