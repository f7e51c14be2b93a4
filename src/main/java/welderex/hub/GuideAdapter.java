/*
 * Pages through a fixed array of drawables, one centre-cropped ImageView per position. Only the
 * last page reacts to taps: it finishes the activity, first starting HomeActivity with forHome set
 * when setShowImage(true) was called. The flag is read at tap time, so it may be set after the
 * pages are built.
 */
package welderex.hub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.telleto.android.digitize.activity.HomeActivity;

/**
 * One page per guide image. A tap on the last page closes the guide; shown at start
 * (showImage) it goes on to the home screen.
 */
public class GuideAdapter extends PagerAdapter {
    private final Drawable[] images;
    private final Activity activity;
    private boolean showImage;

    public GuideAdapter(Drawable[] images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough to match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(images[position]);
        // With a single image, position 0 is the last page and carries the listener; an empty
        // array yields no pages at all.
        if (position == images.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showImage) {
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.putExtra("forHome", true);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
