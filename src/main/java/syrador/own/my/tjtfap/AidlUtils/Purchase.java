/*
 * Parses one purchase's JSON once, in the constructor, into final fields, and keeps the raw JSON
 * and signature as given so they can be handed on unchanged.
 */
package syrador.own.my.tjtfap.AidlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as reported by the store: its signed JSON and the fields parsed from it. */
public class Purchase {
    final String mItemType;
    final String mOriginalJson;
    final String mSignature;
    final String mOrderId;
    final String mPackageName;
    final String mSku;
    final long mPurchaseTime;
    final int mPurchaseState;
    final String mDeveloperPayload;
    final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Only malformed JSON throws here; a missing key makes the opt getters return an empty
        // string or zero instead.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from purchaseToken, or from token when purchaseToken is absent.
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getItemType() { return mItemType; }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String getToken() { return mToken; }

    public String getOriginalJson() { return mOriginalJson; }
}
