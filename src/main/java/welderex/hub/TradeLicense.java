package welderex.hub;

import android.content.Context;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.api.WelderexAppMarketApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence offer the server sends: product, prices, payment methods and banners.
 */
public class TradeLicense {
	private final String productId;
	private final String price;
	private final String buyNote;
	private final String validDate;
	private final String validUntil;
	private final boolean needLogin;
	private final List<PriceItem> priceList = new ArrayList<>();
	private final List<PayType> payTypes = new ArrayList<>();
	private final List<String> bannerUrls = new ArrayList<>();

	public TradeLicense(JSONObject json) {
		productId = json.optString("productId");
		price = json.optString("price");
		buyNote = json.optString("buyNote");
		validDate = json.optString("validDate");
		validUntil = json.optString("validUntil");
		needLogin = json.optBoolean("needLogin");
		JSONArray prices = json.optJSONArray("priceList");
		for (int i = 0; prices != null && i < prices.length(); i++) {
			priceList.add(new PriceItem(prices.optJSONObject(i)));
		}
		JSONArray types = json.optJSONArray("payTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			payTypes.add(new PayType(types.optJSONObject(i)));
		}
		JSONArray banners = json.optJSONArray("bannerUrls");
		for (int i = 0; banners != null && i < banners.length(); i++) {
			bannerUrls.add(banners.optString(i));
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	public String getBuyNote() {
		return buyNote;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public boolean needLogin() {
		return needLogin;
	}

	public List<PriceItem> getPriceList() {
		return priceList;
	}

	public List<String> getBannerUrls() {
		return bannerUrls;
	}

	/**
	 * The payment methods this device can use: Huawei pay needs HMS, the vivo ones need vivo's
	 * services.
	 */
	public List<PayType> getPayTypes(Context context) {
		List<PayType> usable = new ArrayList<>();
		for (PayType payType : payTypes) {
			String type = payType.getType();
			if (type.startsWith("huawei") && !WelderexAppEnvApi.Companion.isSupportHuaweiHms()) continue;
			if (type.startsWith("vivo") && !WelderexAppEnvApi.Companion.isSupportVivoHms()) continue;
			usable.add(payType);
		}
		return usable;
	}

	public List<String> getPayTypeNames() {
		List<String> names = new ArrayList<>();
		for (PayType payType : payTypes) {
			names.add(payType.getName());
		}
		return names;
	}
}
