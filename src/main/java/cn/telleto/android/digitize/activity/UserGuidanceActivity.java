/*
 * Shows a full-screen, swipeable four-page guide with a row of dot indicators under the pager.
 * onCreate loads the layout, builds the images and dots, gives the images to the adapter and
 * listens for page changes so onPageSelected can move the highlight. It also saves the current app
 * version code in preferences.
 */
package cn.telleto.android.digitize.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.AppInfo;
import welderex.hub.AppPreferences2;
import welderex.hub.GuideAdapter;

public class UserGuidanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Fixed at four slots, which initGuideImages fills; its length also sets how many dots are
     * built.
     */
    private Drawable[] guideImages = new Drawable[4];    
    private ViewPager pager;
    private GuideAdapter adapter;
    private ViewGroup pointGroup;
    private ImageView[] pointViews;
    private ImageView pointView;
    private boolean showImage = false;

    /**
     * Must run after pointGroup is set, since each dot is added to it. The first dot starts
     * highlighted to match page 0, and equal weights with 5-pixel side margins spread the dots
     * evenly across the row.
     */
    public void initGuideImages() {
        guideImages[0] = getResources().getDrawable(R.drawable.guide01);
        guideImages[1] = getResources().getDrawable(R.drawable.guide02);
        guideImages[2] = getResources().getDrawable(R.drawable.guide03);
        guideImages[3] = getResources().getDrawable(R.drawable.guide04);

        pointViews = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            pointView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(5, 0, 5, 0);
            pointView.setLayoutParams(layoutParams);
            pointViews[i] = pointView;
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.drawable.guide_point_select);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.guide_point_normal);
            }
            pointGroup.addView(pointViews[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.userguidance);
        pointGroup = (ViewGroup) findViewById(R.id.viewGroup);        
        initGuideImages();
        
        adapter = new GuideAdapter(guideImages, this);

        pager = (ViewPager) findViewById(R.id.awesomepager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // A missing extra counts as true; the value goes to the adapter and also decides back-key
        // handling.
        showImage = getIntent().getBooleanExtra("showImage", true);
        adapter.setShowImage(showImage);
        AppPreferences2.getInstance().setVersionCode(AppInfo.getVersionCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With showImage set, back returns false without finishing or reaching super; otherwise
        // the activity finishes and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showImage) {
                return false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // For position 2 of 4, dot 2 gets the selected drawable and dots 0, 1 and 3 the normal
        // one.
        for (int i = 0; i < pointViews.length; i++) {
            pointViews[position].setBackgroundResource(R.drawable.guide_point_select);
            if (position != i) {
                pointViews[i].setBackgroundResource((R.drawable.guide_point_normal));
            }
        }
    }
}
