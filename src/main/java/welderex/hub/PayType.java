package welderex.hub;

import org.json.JSONObject;

/**
 * One payment method offered for the licence: its type (alipay, wxpay, huaweipay ...), sub type and
 * name.
 */
public class PayType {
	private final String type;
	private final String subType;
	private final String name;

	public PayType(JSONObject json) {
		type = json.optString("type");
		subType = json.optString("subType");
		name = json.optString("name");
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public String getName() {
		return name;
	}
}
