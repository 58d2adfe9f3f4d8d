/*
 * Parses one product-listing JSON string into fields and keeps the raw text for toString.
 * optString yields an empty string for an absent key instead of failing, so only malformed JSON
 * makes the constructor throw JSONException.
 */
package kr.co.torsafen.gifcook.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	
	String mProductId;
	String mTitle;
	String mDescription;
	String mPrice;
	String mType;
	String mJson;
	String mItemType;
	
	public SkuDetails(String jsonString) throws JSONException {
		// The one-argument form fixes the caller-side item type to "inapp".
		this("inapp", jsonString);
	}
	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		// mItemType comes from the caller while mType is read from the JSON; only mType has a
		// getter here.
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mProductId = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getProductId() { return mProductId; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
