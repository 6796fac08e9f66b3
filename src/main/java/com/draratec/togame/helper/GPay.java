/*
 * Runs a Google Play in-app purchase for one product. Construction starts billing setup; if setup
 * succeeds, the inventory is queried and any owned copy of the product is consumed. pay() asks the
 * server for pay channels and then either submits an order at once, when exactly one channel comes
 * back, or opens the channel-choice dialog. A successful order launches the purchase flow; a
 * matching purchase is posted for server verification and consumed, and the outcome is reported
 * through the SDK's pay callback. iap_is_ok, orderBean and mHelper are shared across these
 * asynchronous steps, so a purchase only starts after setup has succeeded and an order exists.
 */
package com.draratec.togame.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKCommonProblem;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.bean.TOGameSDKOrderResponseBean;
import com.draratec.togame.bean.TOGameSDKPayBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.ui.TOGameSDKPay;
import com.draratec.togame.utils.IabBroadcastReceiver;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.IabHelper.IabAsyncInProgressException;
import com.draratec.togame.utils.IabResult;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKPackageUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The class is its own listener for purchase, consume and inventory results, which is why every
 * async billing call below passes this.
 */
public class GPay implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener,
		IabHelper.QueryInventoryFinishedListener, IabBroadcastReceiver.IabBroadcastListener{

	protected TOGameSDKLoading loading;
	private TOGameSDKPayCallback toGameSDKPayCallback;
	protected Toast toast;
	private IabHelper mHelper;
	
    /**
     * This is set true only inside the setup callback, after success. While it is false,
     * payByGoogle shows the init-failed toast, and that includes a pay that is reached before
     * setup completes.
     */
    private boolean  iap_is_ok = false;
    /**
     * The SKU that purchases and inventory items are matched against. Purchases of any other SKU
     * are ignored.
     */
    private String product = "";
	private final int RC_REQUEST = 10001;
	/**
	 * Filled from the submit-order response, and later read in onIabPurchaseFinished for the order
	 * id sent to verification. It stays null until an order succeeds.
	 */
	private TOGameSDKOrderBean orderBean;
	private Activity activity;
	/**
	 * The caller's map of order fields. requestThirdPay writes pay_channel, pay_channel_name and
	 * pay_type into it in place before handing it to perOrder or to the dialog.
	 */
	private Map<String,String> nextMap;
    
    public GPay(Activity activity , String product , Map<String,String> nextMap){
    	this.activity = activity;
    	this.product = product;
    	this.nextMap = nextMap;
    	// The callback is captured once here, so a callback set on the SDK afterwards is not seen
    	// by this instance.
    	toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
    	// Setup runs asynchronously, so the constructor returns before iap_is_ok can become true.
    	initGooglePlay(activity);
    }
    
    public void pay(){
		requestThirdPay();
    }

	/**
	 * Fetches the pay-channel list. The request sends platform, package name and game version, and
	 * each of the sign and secret-id headers falls back to an empty string when missing.
	 */
	private void requestThirdPay(){

		showLoading();

		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "android");
		params.put("package_name",TOGameSDKPackageUtils.getPackageName(activity));
		params.put("game_version",TOGameSDK.getInstance().getGameVersion());

		Map<String, String> headers = new HashMap<String, String>();
		String sign = TOGameSDK.getInstance().getSign();
		String secretID = TOGameSDKUtils.getMetaValue(activity,
				TOGameSDKConfig.SECRET_ID);
		headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
		headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
		String url = TOGameSDKURLConfig.URL_GAME_COMMON_PROBLEM;
		TOGameSDKRequestData.requestPost(activity, url,
				params, headers,
				new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class,
						TOGameSDKCommonProblem.class)) {

					@Override
					public void onBody(String s) {
						TOGameSDKLogUtils.i(""+s);
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						dismissLoading();
						TOGameSDKLogUtils.e(""+e.getMessage());
					}

					@Override
					public void onResponse(Object response, int id) {
						dismissLoading();
						TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
						// A non-success code only dismisses the loading dialog; nothing is shown
						// to the user or reported to the callback.
						if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
							// Exactly one channel skips the choice dialog: a list with one entry
							// copies its key, name and type into nextMap and goes straight to
							// perOrder. No data, no list, or two or more entries open TOGameSDKPay
							// with the map instead.
							if (commonBean.getData() != null && ((TOGameSDKCommonProblem)commonBean.getData()).getPay_list() != null
									&& ((TOGameSDKCommonProblem)commonBean.getData()).getPay_list().size() == 1){
								TOGameSDKPayBean bean = ((TOGameSDKCommonProblem)commonBean.getData()).getPay_list().get(0);
								nextMap.put("pay_channel",bean.getPay_key());
								nextMap.put("pay_channel_name",bean.getPay_name());
								nextMap.put("pay_type",bean.getPay_type());

								perOrder(nextMap);

							}else {
								TOGameSDKPay toGameSDKPay = new TOGameSDKPay();
								toGameSDKPay.setMap(nextMap);
								toGameSDKPay.show(activity.getFragmentManager(), TOGameSDKConfig.DIALOG_TAG);
							}
						}
					}
				});
	}
    
    //初始化GOOGLEPLAY
    private void initGooglePlay(Context context){
    	// The billing public key comes from manifest meta-data. Without it no helper is created
    	// and mHelper stays null, so iap_is_ok stays false and any later purchase attempt ends in
    	// the init-failed toast.
    	String googlePlaySecret = TOGameSDKUtils.getMetaValue(context, TOGameSDKConfig.GOOGLE_PLAY_SECRET);
    	if (TextUtils.isEmpty(googlePlaySecret)){
    		TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n" +
					" <meta-data\n" +
					"            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" +
					"            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
			return;
		}

        mHelper = new IabHelper(context, googlePlaySecret);
        // Technically, you don't need to trun this on. But we'll do it anyway as an example to demonstrate that it's 
        // possible to do so.
        mHelper.enableDebugLogging(true);
 
        //Now you can set your callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	 public void onIabSetupFinished(IabResult result) {
                 TOGameSDKLogUtils.d( "google play IabHelper Setup finished.");

                 // On a setup failure iap_is_ok stays false and no inventory query is made.
                 if (!result.isSuccess()) {
                	 // Oh noes, there was a problem.
                	 TOGameSDKLogUtils.e( "Problem setting up in-app billing: " + result);
                     return;
                 }
                 // Have we been disposed of in the meantime? If so, quit.
                 if (mHelper == null) return;

                 iap_is_ok = true;

                 // IAB is fully set up. Now, let's get an inventory of stuff we own.
                 
                 TOGameSDKLogUtils.e( "Setup successful. Querying inventory. " );
                 // The inventory is queried only after setup succeeds. This lets an earlier, still
                 // unconsumed purchase of this product be consumed, because a consumable item
                 // cannot be bought again until it is consumed.
                 queryProduct();
             }
		});

        // This runs as soon as startSetup returns, so the shared static holds the helper before
        // its setup has finished.
        TOGameSDKConfig.mHelper = mHelper;
     }

	//查询此商品
	private void queryProduct(){
		try {
			// Only one async billing operation may run at a time. If a query is started while
			// another operation is in progress, it throws; the exception is only logged and no
			// consume happens.
			mHelper.queryInventoryAsync(this);
		} catch (IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
   
   /**Google play 支付**/
   private void payByGoogle(){
		// Returns silently when the activity is finishing, because the purchase flow is launched
		// from that activity.
		if (activity.isFinishing()) return;

		if(iap_is_ok){
			try {
				mHelper.launchPurchaseFlow(activity, product, RC_REQUEST,
						this, "");
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		else{
			showToast( activity.getResources().getString(R.string.t1g_google_play_init_failed) );
		}
	}

	/**生成订单**/
	public void perOrder(Map<String,String> map){

		// Each field is prefixed with an empty string, so a missing key is sent as the text
		// "null". The exception is role_id, which is passed as is and may be null.
		showLoading();

		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> headers = new HashMap<String, String>();
		params.put("amount", ""+map.get("amount"));
		params.put("sid", ""+map.get("sid"));
		params.put("role", ""+map.get("role"));
		params.put("productid", ""+map.get("productid"));
		params.put("pay_channel", ""+map.get("pay_channel"));
		params.put("pay_type", ""+map.get("pay_type"));
		params.put("role_id", map.get("role_id"));
		params.put("gameextend", ""+map.get("gameextend"));

		String sign = TOGameSDK.getInstance().getSign();
		String secretID = TOGameSDKUtils.getMetaValue(activity, TOGameSDKConfig.SECRET_ID);
		headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
		headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

		String url = TOGameSDKURLConfig.URL_SUBMIT_ORDER;

		TOGameSDKRequestData.requestPost(activity,url, params, headers,
				new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class,
						TOGameSDKOrderResponseBean.class)) {

					@Override
					public void onBody(String s) {
						TOGameSDKLogUtils.i(""+s);
					}

					@Override
					public void onError(Call call, Exception e,int i) {
						TOGameSDKLogUtils.e(""+e.getMessage());
						dismissLoading();
					}

					@Override
					public void onResponse(Object response, int id) {
						dismissLoading();
						TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;

						// The purchase flow starts only when the response contains an order. A
						// success code without an order ends here silently, while a failure code
						// shows the server's message.
						if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
							TOGameSDKOrderResponseBean orderResponseBean = (TOGameSDKOrderResponseBean)commonBean.getData();
							orderBean = orderResponseBean.getOrder();
							if(orderBean != null){
								payByGoogle();
							}
						}
						else{

							showToast(""+commonBean.getMsg());
						}
					}
				});
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

		TOGameSDKLogUtils.d("Purchasefinished: " + result + ", purchase: " + purchase);

		// On a failure the error goes to onPayError, and both verification and consumption are
		// skipped.
		if (result.isFailure()) {
			TOGameSDKLogUtils.e("Error purchasing: " + result);
			if (toGameSDKPayCallback != null){
				toGameSDKPayCallback.onPayError("Error purchasing: " + result);
			}
			return;
		}
		// Consume the purchase
		if (mHelper != null) {

			// Verify it's the item we want.
			if (purchase.getSku().equals(product)) {
				// Consume the item
				try {
					TOGameSDKLogUtils.i("调用了消耗");
					// Sends the order id, the original purchase JSON and the signature for server
					// verification, then consumes at once without waiting for the server's answer.
					// An encoding exception skips the consume, and a purchase of a different SKU
					// gets neither step.
					googleplayVer(orderBean.getOrder_id(), purchase.getOriginalJson(), purchase.getSignature());
					mHelper.consumeAsync(purchase, this);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
					TOGameSDKLogUtils.i("IabAsyncInProgressException = " + e.getMessage());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					TOGameSDKLogUtils.i("UnsupportedEncodingException = " + e.getMessage() + "\n");
				}

			}
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {

		if (mHelper == null) {
			return;
		}
		// Is it a failure?
		if (result.isFailure()) {
			TOGameSDKLogUtils.i("Failed to query inventory: " + result);
			return;
		}

		TOGameSDKLogUtils.i("Query inventory was successful.");
		
		// Check for  purchases items and consume it immediately.
		if (inv.hasPurchase(product)) {
			// Only this product is consumed; any other owned items in the inventory are left
			// untouched.
			Purchase purchase = inv.getPurchase(product);
			try {
				mHelper.consumeAsync(purchase, this);
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {

		TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

		// A consume failure is only logged. The pay callback is driven solely by the verification
		// request.
		if (!result.isSuccess()) {
			TOGameSDKLogUtils.e("Error while consuming: " + result);
		}
	}

	@Override
	public void receivedBroadcast() {}

	/**
	 * Both purchase fields are URL-encoded as UTF-8 here; for example, a '+' in the signature
	 * becomes %2B. Every Java platform must support UTF-8, so the declared exception does not
	 * occur in practice.
	 */
	private void googleplayVer(String order_id,String original,String signature)
			throws UnsupportedEncodingException {

		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("original", URLEncoder.encode(original,"UTF-8"));
		params.put("sign", URLEncoder.encode(signature,"UTF-8"));

		Map<String, String> headers = new HashMap<String, String>();
		String sign = TOGameSDK.getInstance().getSign();
		String secretID = TOGameSDKUtils.getMetaValue(activity, TOGameSDKConfig.SECRET_ID);
		headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
		headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

		String url = TOGameSDKURLConfig.URL_PAY_GOOGLE_PLAY_VER;
		TOGameSDKLogUtils.i("googleplayVer = " + params.toString() + "\n");
		// Shows loading again after the purchase UI; showLoading first dismisses any earlier
		// dialog.
		showLoading();

		TOGameSDKRequestData.requestPost(activity,url, params, headers,
				new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class,
						TOGameSDKOrderBean.class)) {

					@Override
					public void onBody(String s) {
						TOGameSDKLogUtils.i(""+s);
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						TOGameSDKLogUtils.i(""+e.getMessage());
						dismissLoading();
						if (toGameSDKPayCallback != null){
							toGameSDKPayCallback.onNetError(""+e.getMessage());
						}
					}

					@Override
					public void onResponse(Object response, int id) {
						TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
						dismissLoading();
						TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
						// On success, the order's status message is shown and the response msg
						// goes to onPaySuccess. Any other code shows the server's message and
						// reports it as a pay error, and a network failure goes to onNetError.
						if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
							TOGameSDKOrderBean orderBean = (TOGameSDKOrderBean)commonBean.getData();
							showToast(orderBean.getStatus_msg());

							if (toGameSDKPayCallback != null){
								toGameSDKPayCallback.onPaySuccess(""+commonBean.getMsg());
							}
						} else {
							showToast(commonBean.getMsg());
							if (toGameSDKPayCallback != null){
								toGameSDKPayCallback.onPayError(""+commonBean.getMsg());
							}
						}
					}
				});
	}

	/** 显示loading **/
	protected void showLoading() {
		showLoading(null);
	}

	/** 显示loading **/
	protected void showLoading(String str) {
		// dismissLoading clears the field, so a new TOGameSDKLoading is created on every call and
		// at most one is shown under DIALOG_TAG. A null message is passed to setMsg as is.
		dismissLoading();
		if (loading == null) {
			loading = new TOGameSDKLoading();
		}
		loading.setMsg(str);
		loading.show(activity.getFragmentManager(), TOGameSDKConfig.DIALOG_TAG);
	}

	/** 取消loading **/
	protected void dismissLoading() {
		if (loading != null) {
			if (loading.isShowing())
				loading.dismiss();
			// The field is cleared even when the dialog was not showing, so the next show always
			// builds a fresh dialog.
			loading = null;
		}
	}

	/** 显示吐丝 **/
	protected void showToast(String text) {
		// Null or empty text shows nothing, which lets server messages be passed in without
		// checking them first.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.t1g_toast, null);
		((TextView) view.findViewById(R.id.t1gTvToast)).setText(text);
		// One Toast instance is reused across calls, with its view replaced by the newly inflated
		// one each time.
		if (toast == null) {
			toast = new Toast(activity);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
