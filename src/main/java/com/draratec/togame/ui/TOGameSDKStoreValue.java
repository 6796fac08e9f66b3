/*
 * A dialog that shows a pending top-up and carries out its payment, using order fields from a map
 * handed in through setMap before it is shown. initView fills the labels from the map and starts
 * Google Play billing setup. Once setup succeeds, an inventory query consumes any purchase of the
 * same sku that is still owned. Tapping the pay button submits the order to the server, and the
 * reply either opens a web payment dialog or launches the Google Play purchase flow. A finished
 * purchase is posted to the server for verification and then consumed, and the server's verdict is
 * reported to the pay callback taken from the TOGameSDK singleton.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKFormBean;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.bean.TOGameSDKOrderResponseBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.utils.IabBroadcastReceiver;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.IabResult;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKStoreValue extends TOGameSDKBaseDialog implements View.OnClickListener,
                                                                 IabHelper.OnIabPurchaseFinishedListener,
                                                                 IabHelper.OnConsumeFinishedListener,
                                                                 IabHelper.QueryInventoryFinishedListener,
                                                                 IabBroadcastReceiver.IabBroadcastListener{
    /**
     * Applies the base dialog style and inflates the layout. The pay callback is read from the SDK
     * singleton here, once, so the later verification reply can report to whatever callback was
     * registered at that time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        return inflater.inflate(R.layout.t1g_game_store_value, container);
    }

    /**
     * Labels are filled once from the map in initView; t1gTvStoreValue also acts as the pay
     * button.
     */
    private ImageView t1gIvClose;
    private TextView t1gTvRole;
    private TextView t1gTvPayType;
    private TextView t1gTvPayValue;
    private TextView t1gTvWillGet;
    private TextView t1gTvStoreValue;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Only the close button is wired before the null check. With no map set, the pay button gets
     * no listener and billing is never set up, so the dialog can only be closed. sku comes from
     * "productid" and must equal the Play product id, because the purchase and inventory callbacks
     * compare against it.
     */
    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvRole = view.findViewById(R.id.t1gTvRole);
        t1gTvPayType = view.findViewById(R.id.t1gTvPayType);
        t1gTvPayValue = view.findViewById(R.id.t1gTvPayValue);
        t1gTvWillGet = view.findViewById(R.id.t1gTvWillGet);
        t1gTvStoreValue = view.findViewById(R.id.t1gTvStoreValue);

        t1gIvClose.setOnClickListener(TOGameSDKStoreValue.this);
        if (map == null) {
            return;
        }
        sku = map.get("productid");
        t1gTvRole.setText(map.get("role"));
        String pay_channel_name = map.get("pay_channel_name");
        t1gTvPayType.setText(pay_channel_name);
        String amount = map.get("amount");
        // The currency suffix is appended to the raw amount, e.g. "150" is shown as "150TW $".
        t1gTvPayValue.setText(amount + "TW $");
        t1gTvWillGet.setText(map.get("gameCurrency"));
        t1gTvStoreValue.setOnClickListener(TOGameSDKStoreValue.this);
        // Billing setup starts only after sku is assigned, because the inventory query that
        // follows a successful setup looks up this sku.
        initGooglePlay(getActivity());
    }

    private IabHelper mHelper;
    /**
     * Request code handed to launchPurchaseFlow for the purchase activity's result.
     */
    private final int RC_REQUEST = 10001;

    /**
     * When the manifest key is missing, the method logs how to add it and returns. mHelper then
     * stays null, TOGameSDKConfig.mHelper is not set and iap_is_ok stays false, so a later Google
     * Play payment only shows the init-failed toast.
     */
    private void initGooglePlay(Context context) {
        String BASE64_PUBLIC_KEY = TOGameSDKUtils.getMetaValue(context,"com.draratec.togame.TOGAMESDKGooglePlaySecret");
        if( TextUtils.isEmpty(BASE64_PUBLIC_KEY) ){
            TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n" +
                                      " <meta-data\n" +
                                      "            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" +
                                      "            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
            return;
        }
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context,BASE64_PUBLIC_KEY);
        // Enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                TOGameSDKLogUtils.d("google play IabHelper Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;
                // This is the only place the flag becomes true, and only after a successful setup
                // while the helper is still alive. payByGoogle checks it so it never launches a
                // purchase before setup has finished.
                iap_is_ok = true;
                // IAB is fully set up. Now, let's get an inventory.
                TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                queryProduct();
            }
        });
        // TOGameSDK.onActivityResult hands the purchase result to this helper, as GPay's and
        // TOGameSDKPay's are handed on.
        TOGameSDKConfig.mHelper = mHelper;
    }

    /**
     * The result arrives in onQueryInventoryFinished. If another async helper operation is
     * running, the exception is printed and this query is skipped.
     */
    private void queryProduct() {
        try {
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
    /**
     * Set to true only after billing setup succeeds; read by payByGoogle.
     */
    private boolean iap_is_ok = false;
    /**
     * Reached from the submit_order reply when it carries no form URL. This fragment is passed as
     * the listener, so the outcome arrives in onIabPurchaseFinished.
     */
    private void payByGoogle() {
        final Activity activity = getActivity();
        if( activity.isFinishing() ){
            return;
        }
        if( iap_is_ok ) {
            try {
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else{
            showToast(res.getString(R.string.t1g_google_play_init_failed));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing from the base dialog is applied here, once the dialog window exists.
        windowParams(getDialog());
    }

    /**
     * Before the order is submitted, the pay button removes "pay_channel_name", which only fed the
     * label. This changes the same map object that was passed to setMap.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.t1gIvClose){
            dismiss();
        }else
        if(v.getId() == R.id.t1gTvStoreValue){
            if( map.containsKey("pay_channel_name") ){
                map.remove("pay_channel_name");
            }
            perOrder(map);
        }
    }

    /**
     * Empty until initView reads "productid"; both purchase and inventory callbacks match against
     * it.
     */
    private String sku = "";
    /**
     * Copies the order fields into the form parameters. The "" + prefix turns a missing key into
     * the text "null", while role_id is put in as it is. The loading indicator shown here is
     * hidden in both onError and onResponse.
     */
    private void perOrder(Map<String, String> map) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("amount",""+map.get("amount"));
        params.put("sid",""+map.get("sid"));
        params.put("role",""+map.get("role"));
        params.put("productid",""+map.get("productid"));
        params.put("pay_channel",""+map.get("pay_channel"));
        params.put("pay_type",""+map.get("pay_type"));
        params.put("role_id",map.get("role_id"));
        params.put("gameextend",""+map.get("gameextend"));
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A null or empty sign or secret id is sent as "" so both headers are always present.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        TOGameSDKRequestData.requestPost(getActivity(), "https://pay-api.example/pay/submit_order", params, headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {

                @Override
                public void onError(Call call, Exception e, int id) {
                    TOGameSDKLogUtils.e(""+e.getMessage());
                    dismissLoading();
                }

                @Override
                public void onBody(String body) {
                    TOGameSDKLogUtils.i(""+body);
                }

                // On SUCCESS the data is cast to TOGameSDKOrderResponseBean, the type requested in
                // the callback constructor. The order is kept in orderBean because verification
                // later sends its order_id. If the reply has no order, nothing happens beyond
                // hiding the loader.
                @Override
                public void onResponse(Object response, int id) {
                    dismissLoading();
                    TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                    if( commonBean.getCode() == TOGameSDKURLConfig.SUCCESS ){
                        TOGameSDKOrderResponseBean data = (TOGameSDKOrderResponseBean) commonBean.getData();
                        TOGameSDKFormBean form = data.getForm();
                        orderBean = data.getOrder();
                        if( orderBean != null ){
                            // a form URL means paying through the web page, otherwise through Google Play
                            if(form != null && !TextUtils.isEmpty(form.getUrl())) {
                                // Web path: the form URL opens in a new web dialog and this dialog
                                // closes, so no Google Play purchase or verification happens from
                                // this instance.
                                TOGameSDKWeb web = new TOGameSDKWeb();
                                web.setmUrl(form.getUrl());
                                web.show(getFragmentManager(), "togamesdk_dialog_tag");
                                dismiss();
                            }else {
                                // Google path: orderBean is already set, ready for
                                // onIabPurchaseFinished.
                                payByGoogle();
                            }
                        }
                    }else{
                        showToast(""+commonBean.getMsg());
                    }
                }
            });
    }

    /**
     * Posts only the order id to customer_survey. Success and failure both just toast the server's
     * message.
     */
    private void payWithTop1( String order_id) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("order_id",""+order_id);
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        TOGameSDKRequestData.requestPost(getActivity(), "https://pay-api.example/pay/customer_survey", params,headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(""+e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i(""+body);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        if( commonBean.getCode() == TOGameSDKURLConfig.SUCCESS ){
                            showToast(""+commonBean.getMsg());
                        }else{
                            showToast(""+commonBean.getMsg());
                        }
                    }
                });
    }

   /**
    * Order fields read by this dialog: productid, role, pay_channel_name, amount, gameCurrency,
    * sid, pay_channel, pay_type, role_id and gameextend.
    */
   private Map<String, String> map;
    /**
     * Must be called before the view is created, because initView reads the map only once.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**
     * The order from the last successful submit_order reply; its order_id links the Google
     * purchase to the server order.
     */
    private TOGameSDKOrderBean orderBean;

    // Callback for when a purchase is finished
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A failed purchase shows a TOGameSDKTest message dialog and returns without telling the
        // pay callback. A successful purchase of another sku is ignored; only a match with sku
        // goes on to verification and consumption.
        TOGameSDKLogUtils.d("Purchase" + "finished: " + result + ", purchase: " + purchase);
        if( result.isFailure() ){
            result.getResponse();
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            TOGameSDKTest test = new TOGameSDKTest();
            test.setMsg("支付结果失败");
            test.show(getFragmentManager(),"togamesdk_test_dialog_tag");
            return;
        }
        // if we were disposed of in the meantime, quit.
        if( mHelper == null )
            return;
        if(purchase.getSku().equals(sku)){
            try {
                // have the server verify the purchase, then consume it
                TOGameSDKLogUtils.i("掉用了消耗");
                // googleplayVer only starts the request, and consumeAsync runs right away without
                // waiting for the server. If encoding throws UnsupportedEncodingException, the
                // consume call is skipped.
                googleplayVer(orderBean.getOrder_id(), purchase.getOriginalJson(), purchase.getSignature());
                mHelper.consumeAsync(purchase, TOGameSDKStoreValue.this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i( "IabAsyncInProgressException = " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i( "UnsupportedEncodingException = " + e.getMessage()+"\n");
            }
        }
    }

    // Called when consumption is complete
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // A failed consume is only logged here. The purchase stays owned, so the inventory query
        // after the next billing setup consumes it.
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
        if( !result.isSuccess() ){
            TOGameSDKLogUtils.e("Error while consuming: " + result);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // Have we been disposed of in the meantime? If so, quit.
        if( mHelper == null )
            return;
        // Is it a failure?
        if( result.isFailure() ){
            TOGameSDKLogUtils.i( "Failed to query inventory: " + result);
            return;
        }
        TOGameSDKLogUtils.i( "Query inventory was successful.");

        // Is there a purchase of this product still waiting to be consumed?
        boolean hasPurchase = inv.hasPurchase(sku);
        // A purchase of this sku that is still owned is consumed directly here, so the product can
        // be bought again. googleplayVer is not called for it.
        if (hasPurchase){
            Purchase purchase = inv.getPurchase(sku);
            try {
                mHelper.consumeAsync(purchase, TOGameSDKStoreValue.this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // disposeWhenFinished lets a running async operation complete, and any exception is
        // ignored. Setting mHelper to null makes the setup, purchase and inventory callbacks that
        // arrive later return at their null checks.
        super.onDestroy();
        // release the billing helper
        if (mHelper != null) {
            try {
                mHelper.disposeWhenFinished();
            }catch (Exception e){
                e.printStackTrace();
            }
            mHelper = null;
        }
    }

    /**
     * The purchase JSON and signature are URL-encoded as UTF-8 before being added, e.g. {"a":1}
     * becomes %7B%22a%22%3A1%7D. The reply data is parsed as TOGameSDKOrderBean, and its
     * status_msg is toasted on success.
     */
    private void googleplayVer( String order_id, String original, String sign) throws UnsupportedEncodingException {
        final Activity activity = getActivity();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("original", URLEncoder.encode(original,"UTF-8"));
        params.put("sign", URLEncoder.encode(sign, "UTF-8"));
        Map<String, String> headers = new HashMap<>();
        String mSign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(mSign) ? "" : mSign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        TOGameSDKLogUtils.i("googleplayVer = " + params.toString()+"\n");
        showLoading();
        // onSuccess and onPayError each follow a server reply, and the dialog dismisses after
        // either one. A network error reports onNetError and leaves the dialog open.
        TOGameSDKRequestData.requestPost(activity, "https://pay-api.example/pay/googleplay_ver", params, headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.i(""+e.getMessage());
                        dismissLoading();
                        if( toGameSDKPayCallback != null )
                            toGameSDKPayCallback.onNetError(""+e.getMessage());
                    }

                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i(""+body);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TOGameSDKLogUtils.i("googleplayVer = " + response.toString()+"\n");
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        if( commonBean.getCode() == TOGameSDKURLConfig.SUCCESS ){
                            showToast(((TOGameSDKOrderBean) commonBean.getData()).getStatus_msg());
                            if( toGameSDKPayCallback != null )
                                toGameSDKPayCallback.onPaySuccess(""+commonBean.getMsg());
                        }else{
                            showToast(commonBean.getMsg());
                            if( toGameSDKPayCallback != null )
                                toGameSDKPayCallback.onPayError(""+commonBean.getMsg());
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Required by IabBroadcastListener. The empty body means purchase-change broadcasts trigger no
     * inventory refresh here.
     */
    @Override
    public void receivedBroadcast() {
    }
}
