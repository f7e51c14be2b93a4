package welderex.hub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the licence offer, one image per url, loaded through ImageCache.
 */
public class TradeBannerAdapter extends PagerAdapter {
	private final Activity activity;
	private final List<String> imageUrls = new ArrayList<>();

	public TradeBannerAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setImageUrls(List<String> urls) {
		imageUrls.clear();
		if (urls != null) {
			imageUrls.addAll(urls);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AsyncImageView imageView = new AsyncImageView(activity);
		imageView.activity = activity;
		imageView.url = imageUrls.get(position);
		imageView.imageWidth = -1;
		imageView.imageHeight = -1;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = ImageCache.getInstance().loadBitmap(imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.trade_viewpager_default);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
