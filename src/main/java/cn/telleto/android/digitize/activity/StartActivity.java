/*
 * Shows the launch screen, asks for agreement to the user policy, then runs startup and moves on.
 * After agreement, a background thread initializes the app and posts two messages to the handler:
 * 2 runs the component setup on the main thread, and 1 moves to the next screen. The launch image
 * is a cached promotional bitmap within its time window, else the bundled image. The next screen
 * is guidance when the stored version code is below the current one, else home.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.policy.api.WelderexUserPolicyApi;
import com.welderex.policy.listener.OnWelderexPolicyAuthListener;

import welderex.hub.FileUtils;
import welderex.hub.Logger2;
import welderex.hub.AppInfo;
import welderex.hub.QuickSearchHelper;
import welderex.hub.StringUtils;
import welderex.hub.AppPreferences2;
import welderex.hub.DateFormatter;
import welderex.hub.DrawableUtils;
import welderex.hub.AppInitializer;

public class StartActivity extends BaseActivity
{
	/**
	 * savedVersion is the version code kept in preferences and currentVersion the installed one;
	 * navigateNext compares the two.
	 */
	private int savedVersion = 0, currentVersion = 0;

	/**
	 * The handler is created with the activity on the main thread, so both actions run there, not
	 * on the startup thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					navigateNext();
					break;
				case 2:
                    initAppComponents();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		showStartImage();

		// 上个版本号
		savedVersion = AppPreferences2.getInstance().getVersionCode();
		currentVersion = AppInfo.getVersionCode();
        QuickSearchHelper.setEnabled(getApplicationContext(),AppPreferences2.getInstance().getShowQuickSearch());

        WelderexUserPolicyApi.Companion.showUserPolicyTermsConfirmDialog(
                this,
                String.valueOf(8009),
                null,
                new OnWelderexPolicyAuthListener() {
                    @Override
                    public void onAgreeProtocol() {
                        // Startup stays on the splash for at least one second. If init takes 300
                        // ms, navigation is posted 700 ms later; if it takes 1500 ms, it is posted
                        // at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long s = DateFormatter.getCurrentTime();
                                AppInitializer.init(StartActivity.this, true);
                                handler.sendEmptyMessage(2);
                                long cost = DateFormatter.getCurrentTime() - s;
                                if (cost < 1000) {
                                    handler.sendEmptyMessageDelayed(1, 1000 - cost);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onDisagreeProtocol() {
                    }
                });
	}
	
	private Bitmap loadStartImage() {
		Bitmap startImage = null;
		try {
			String startImageUrl = AppPreferences2.getInstance().getStartImageUrl();
			String timeDuration = AppPreferences2.getInstance().getStartImageTime();
			startImageUrl = StringUtils.getFileName(startImageUrl);
			startImageUrl = FileUtils.getFilePath(startImageUrl, 2);
			
			long beginTime = -1, endTime = -1;
			// The duration is "begin:end", compared with getCurrentTime()/1000. For example
			// "100:200" shows the image from 100 through 200. A string without ':' leaves both at
			// -1, so no image is used, and a parse error is caught below.
			int pos = timeDuration.indexOf(":");
			if (!(StringUtils.isEmpty(timeDuration)) && pos != -1) {
				beginTime = Long
						.parseLong(timeDuration.substring(0, pos));
				endTime = Long.parseLong(timeDuration.substring(pos + 1));
			}
			
			if (!StringUtils.isEmpty(startImageUrl) && beginTime != -1 && endTime != -1) {
				long currentTime = DateFormatter.getCurrentTime() / 1000;
				// The window is inclusive at both ends. Once it has ended, the cached image file
				// is deleted.
				if (beginTime <= currentTime && currentTime <= endTime) { // 将展示图片
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
					Pair<Integer, Integer> size = DrawableUtils.getImageSize(startImageUrl);
					float scaleWidth = dm.widthPixels / Float.valueOf(size.first);
					float scaleHeight = dm.heightPixels / Float.valueOf(size.second);
					// The smaller ratio fits the whole image on screen. For a 1080×1920 screen and
					// a 540×1200 image, the ratios are 2.0 and 1.6, so the scale is 1.6.
					float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
					startImage = DrawableUtils.decodeFile(startImageUrl);
                    startImage = DrawableUtils.scaleBitmap(startImage, scale);
				} else if (currentTime > endTime) {
					// 清空数据
					FileUtils.deleteFile(startImageUrl);
				}
			}
		} catch (Exception e) {
			Logger2.error("StartActivity", e);
		}
		return startImage;
	}
	
	private void showStartImage() {
		ImageView startImageView = (ImageView) findViewById(R.id.startImageView);
		Bitmap startImage = loadStartImage();
		if (startImage != null) {
			startImageView.setImageBitmap(startImage);
		} else {
			startImageView.setImageResource(R.drawable.image_start);
		}
	}

	private void initAppComponents() {
        // These run after AppInitializer.init, since message 2 is sent only when init returns.
        DigitizeApplication.getInstance().authenticateInBackground();
        DigitizeApplication.getInstance().fetchNotice();
        DigitizeApplication.getInstance().fetchConfig();
    }

	private void navigateNext() {
		// A first install or an upgrade, where the stored code is lower, goes to guidance with the
		// image shown. Otherwise home opens with CLEAR_TOP and "forHome". Either way the splash
		// finishes.
		if (savedVersion < currentVersion) {
			Intent intent = new Intent();
			intent.putExtra("showImage",true);
			intent.setClass(StartActivity.this, UserGuidanceActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("forHome",true);
			intent.setClass(StartActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown, so the default Back handling that starts there does not run
		// and the splash stays open during startup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
