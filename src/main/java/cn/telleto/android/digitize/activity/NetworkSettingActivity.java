/*
 * Shows a title-bar screen with a back button and a second button that opens the system Settings
 * screen. initViews makes the right button visible, labels it and gives both buttons one listener.
 * The left button just closes this screen. The right button launches Settings.ACTION_SETTINGS and
 * also finishes this screen, so leaving Settings does not come back here.
 */
package cn.telleto.android.digitize.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

public class NetworkSettingActivity extends BaseActivity {
	private Button leftButton;
	private Button rightButton;
	private TextView titleText;
	
	/**
	 * The annotation suppresses a lint check, although this method registers no JavaScript
	 * interface.
	 */
	@SuppressLint("JavascriptInterface")
	private void initViews(){
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getText(R.string.set_network_text));
		titleText = (TextView) findViewById(R.id.centerTitle);
		titleText.setText(R.string.not_attach_network);
		NetworkClickListener clickListener = new NetworkClickListener();
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
	}
	
	class NetworkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vID = v.getId();
			switch (vID) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:{
				Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
				NetworkSettingActivity.this.startActivity(settingsIntent);
				NetworkSettingActivity.this.finish();
                break;
			}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_setting);
		initViews();
		
	}



}
