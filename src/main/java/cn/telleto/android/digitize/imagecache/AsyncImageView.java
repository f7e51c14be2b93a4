/*
 * Shows a bitmap that a loader delivers for a url, but only while that url is still the one this
 * view wants, so late results for a reused view are dropped. Callers set the public fields for
 * each request; this class itself reads only url, activity and useBackgroundDrawable. The bitmap
 * is applied through activity.runOnUiThread, so it may arrive on any thread.
 */
package cn.telleto.android.digitize.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.StringUtils;

public class AsyncImageView extends ImageView {

    public Activity activity = null;
    public String url = null;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int sampleSize = 1;
    public boolean loading = false;
    public boolean useBackgroundDrawable = false;
    public int retryCount = 0;

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns quietly on an empty url or a null bitmap, so a failed load leaves whatever the view
     * already shows.
     */
    public void onBitmapLoaded(String loadedUrl, final Bitmap bitmap) {
        if (StringUtils.isEmpty(loadedUrl)) return;

        if (null == bitmap) return;

        // Ignore results for a url this view no longer shows
        if (!loadedUrl.equals(url)) return;

        // With no activity set, nothing is posted and the bitmap is discarded.
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Background mode clears the foreground image first so only the background
                    // shows; the other mode puts the bitmap in front of a fixed tab drawable.
                    if (useBackgroundDrawable) {
                        AsyncImageView.this.setImageBitmap(null);
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        AsyncImageView.this.setBackgroundDrawable(bd);
                    } else {
                        AsyncImageView.this.setImageBitmap(bitmap);
                        AsyncImageView.this.setBackgroundResource(R.drawable.bottomtab_default);
                    }

                    AsyncImageView.this.invalidate();
                }
            });
        }
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context) {
        super(context);
    }

}
