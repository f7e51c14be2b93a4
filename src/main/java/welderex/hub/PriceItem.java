package welderex.hub;

import org.json.JSONObject;

/**
 * One price line of the licence offer: its name, price and the condition it applies under.
 */
public class PriceItem {
	private final String name;
	private final String price;
	private final String condition;

	public PriceItem(JSONObject json) {
		name = json.optString("name");
		price = json.optString("price");
		condition = json.optString("condition");
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getCondition() {
		return condition;
	}
}
