package cn.telleto.android.digitize.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.log.api.WelderexLogApi;

import welderex.hub.AppInfo;
import welderex.hub.DrawableUtils;
import welderex.hub.Logger2;
import welderex.hub.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * About the applications and their own information.
 * 
 */
public class HelpOrAboutActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Receives the asset text that showTextPage loads.
     */
    TextView helpLabel;
    /** TextView of title Name */
    TextView titleView;
    /** Guide to famous person */
    TextView guideView;
    TextView otherView;
    /** left button */
    View leftButton;
    
    /**
     * Hidden by default in the layout's use here, and only the about branch makes it visible and
     * loads a page.
     */
    private WebView webView;

	    
    /**
     * key is the asset file name relative to txt/. If opening or reading fails, the exception is
     * logged and the page shows the title with content still at its initial value.
     */
    private void showTextPage(String title, String key)
    {
    	AssetManager manager = getAssets();
    	InputStream inputStream = null;
    	String content = "";
    	 try
    	 {
             inputStream = manager.open("txt/"+key);
             content = StringUtils.readStream(inputStream);
             // @appname替换
             content = content.replace("@appname", AppInfo.getAppName());
             // @version替换
             content = content.replace("@version", AppInfo.getVersionName());
        }
        catch (Exception e)
        {
            WelderexLogApi.INSTANCE.exception("HelpOrAboutActivity", e);
        }
    	 finally
    	 {
    		 // The stream is closed in finally whether or not reading succeeded, and a failure to
    		 // close is only logged.
    		 if(inputStream != null)
    		 {
    			 try
    			 {
					inputStream.close();
				}
    			 catch (IOException e)
    			 {
					Logger2.error("HelpOrAboutActivity", e);
				}
    		 }
    	 }
    	
    	// The title and text are set even after a failure, so the page never shows stale content
    	// from the layout.
    	titleView.setText(title);
    	helpLabel.setText(content);
    }

        
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn://返回
                finish();
                break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_about);

        findViewById(R.id.scrollview).setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.other_bg));
        helpLabel = (TextView) findViewById(R.id.help_lable);
        titleView = (TextView) findViewById(R.id.centerTitle);
        guideView = (TextView) findViewById(R.id.guide_to_famous_person);
        otherView = (TextView) findViewById(R.id.text_other);
        
        webView = (WebView) findViewById(R.id.webView);
        
        leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        // INVISIBLE hides the right button but keeps its space in the title bar.
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

        // The value is compared against each page key by exact string match, and a null value
        // matches none of them.
        String check = getIntent().getExtras().getString("type");

        if (check != null && check.equals("settings_help"))
        {
        	showTextPage(getString(R.string.setting_using_help),"help.txt");
        }
        else if (check != null && check.equals("settings_about"))
        {
            showTextPage(getString(R.string.setting_about), "about.txt");
            //关于---设置为网页
            webView.setVisibility(View.VISIBLE);
            // The address is built by substituting an application identifier into the format
            // string before loading.
            String url = String.format("https://about.dictionary.example/app/%s/?type=intro", "YOUR_ABOUT_APP_ID");
            webView.loadUrl(url);
        }
        else if (check != null && check.equals("settings_copy_right"))
        {
        	showTextPage(getString(R.string.setting_copyright), "copyright.txt");
        }
        else if (check != null && check.equals("trade_help"))
        {
        	showTextPage(getString(R.string.trade_help), "tradehelp.txt");
        }
    }



    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key finishes the activity and consumes the event. Other keys reach the base
        // class.
        boolean stopProgress = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                stopProgress = true;
                break;
        }
        if (stopProgress)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
