package welderex.hub;

import android.widget.ImageView;

import com.welderex.framework.api.WelderexAppUiApi;

/**
 * Shows network images in image views, through the framework's image loader.
 */
public class ImageFetcher {

	private static final ImageFetcher instance = new ImageFetcher();

	public static ImageFetcher getInstance() {
		return instance;
	}

	public void display(String url, ImageView view) {
		WelderexAppUiApi.Companion.loadNetImage(view, url, 0, false, false, 0, false, 0, 0);
	}
}
