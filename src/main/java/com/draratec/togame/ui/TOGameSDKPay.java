/*
 * Shows a dialog of payment methods loaded from the server and sends the chosen one either into an
 * in-app Google Play purchase or into a separate store dialog. onViewCreated first builds the grid
 * and starts IabHelper setup, then requests the method list; a tap writes the channel into the
 * caller's order map and goes to store. For Google channels, perOrder submits an order,
 * payByGoogle launches the purchase, and onIabPurchaseFinished sends the receipt to googleplayVer
 * and consumes the item. The fields product, orderBean, iap_is_ok and mHelper carry state between
 * these asynchronous steps, and setMap must be called before any item is tapped.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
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
import com.draratec.togame.utils.IabBroadcastReceiver;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.IabResult;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKPackageUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Dialog fragment that is its own listener for the close click, Google Play purchase, consume and
 * inventory results, and the billing broadcast.
 */
public class TOGameSDKPay extends TOGameSDKBaseDialog implements View.OnClickListener , IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener, IabHelper.QueryInventoryFinishedListener,IabBroadcastReceiver.IabBroadcastListener{
    private ImageView t1gIvClose;
    private RecyclerView t1gRvPay;
    private PayItemAdapter adapter;
    /**
     * Order parameters handed in by setMap; onItemClick adds pay_channel, pay_channel_name and
     * pay_type to this same map, so the caller's map is changed.
     */
    private Map<String, String> map;
    /**
     * Stays null when the Google Play key meta-data is empty, because initGooglePlay then returns
     * before creating a helper.
     */
    private IabHelper mHelper;
    /**
     * Order returned by submit_order; its order id is sent with the purchase receipt in
     * googleplayVer.
     */
    private TOGameSDKOrderBean orderBean;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**
     * Set to true only when IabHelper setup succeeds; while false, payByGoogle shows an
     * init-failed toast instead of buying.
     */
    private boolean iap_is_ok = false;

    /**
     * SKU copied from the map's productid in store; it is both the item to buy and the SKU a
     * finished purchase must match.
     */
    private String product = "";
    /**
     * Request code passed to launchPurchaseFlow.
     */
    private final int RC_REQUEST = 10001;

    public TOGameSDKPay() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Applies the base dialog style and takes the pay callback from the SDK singleton; the
        // callback may be null, so every use below checks it.
        dialogStyle(getDialog());
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();

        return inflater.inflate(R.layout.t1g_ways_of_pay, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: requestThirdPay's response fills the adapter that initView
        // creates.
        initView(view);

        requestThirdPay();
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gRvPay = view.findViewById(R.id.t1gRvPay);
        // Payment methods are laid out three per row.
        t1gRvPay.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new PayItemAdapter();
        t1gRvPay.setAdapter(adapter);

        t1gIvClose.setOnClickListener(this);

        // Billing setup runs asynchronously while the method list is loading, so iap_is_ok may
        // still be false if the user taps very quickly.
        initGooglePlay(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters from the base class are applied each time the dialog starts.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.t1gIvClose) {
            dismiss();
        }
    }

    /**
     * Grid adapter over the server's pay list; the adapter itself is the single click listener for
     * every row.
     */
    class PayItemAdapter extends RecyclerView.Adapter<PayItemAdapter.MyViewHolder> implements View.OnClickListener {
        /**
         * Null until setList is called, and getItemCount then reports 0 rows.
         */
        ArrayList<TOGameSDKPayBean> list;
        /**
         * The default logo is used both while loading and on failure, and ALL caches the source
         * image and its resized form on disk.
         */
        private final RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_t1g_default_p_logo)
                .error(R.mipmap.ic_t1g_default_p_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        public PayItemAdapter() {
        }

        public ArrayList<TOGameSDKPayBean> getList() {
            return list;
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item diffing.
         */
        public void setList(ArrayList<TOGameSDKPayBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.t1g_item_pay_type, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            TOGameSDKPayBean bean = list.get(position);

            // Rows are recycled, so both branches set the image; with an empty URL, Glide is
            // skipped and the default logo is shown directly.
            if (!TextUtils.isEmpty(bean.getPay_img())){
                Glide.with(getActivity()).load(bean.getPay_img()).apply(options).into(holder.t1gIvLogo);//设置图
            }else{
                holder.t1gIvLogo.setImageResource(R.mipmap.ic_t1g_default_p_logo);
            }
            holder.t1gTvName.setText(bean.getPay_name());

            // The bean is kept as the row's tag so onClick can read the tapped item without a
            // position lookup.
            holder.itemView.setTag(bean);
            holder.itemView.setOnClickListener(this);

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public void onClick(View v) {
            TOGameSDKPayBean bean = (TOGameSDKPayBean) v.getTag();
            onItemClick(bean);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView t1gIvLogo;
            private TextView t1gTvName;

            public MyViewHolder(View itemView) {
                super(itemView);
                t1gIvLogo = itemView.findViewById(R.id.t1gIvLogo);
                t1gTvName = itemView.findViewById(R.id.t1gTvName);

            }
        }
    }

    /**
     * Google channels order here and pay in-app; other channels open the store dialog.
     */
    private void store(Map<String, String> map){
        // Substring match, so any pay_key containing "google" (for example "googleplay") takes the
        // in-app purchase path.
        boolean isGooglePlay = map.get("pay_channel").contains("google");
        if (isGooglePlay){
            product = map.get("productid");
            perOrder(map);
        }else {
            // Other channels give the filled map to TOGameSDKStoreValue and close this dialog.
            TOGameSDKStoreValue storeValue = new TOGameSDKStoreValue();
            storeValue.setMap(map);
            storeValue.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }

    }



    /**
     * 是否支持第三方支付
     */
    private void requestThirdPay() {
        // The loading indicator is dismissed in both onError and onResponse.
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("type", "android");
        params.put("package_name", TOGameSDKPackageUtils.getPackageName(getActivity()));
        params.put("game_version", TOGameSDK.getInstance().getGameVersion());

        Map<String, String> headers = new HashMap<>();

        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A null or empty sign or secret id is sent as an empty header rather than left out.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // The response is parsed as a common bean whose data is a TOGameSDKCommonProblem holding
        // pay_list.
        TOGameSDKRequestData.requestPost(getActivity(), "https://api.gamesdk.example/game/customer_help", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKCommonProblem.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean bean = (TOGameSDKCommonBean) response;
                // Only the SUCCESS code fills the grid; any other code shows the server message,
                // and a network error only logs, leaving the grid empty.
                if (bean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    payType((TOGameSDKCommonProblem) bean.getData());
                } else {
                    showToast(bean.getMsg());
                }
            }
        });
    }

    private void payType(TOGameSDKCommonProblem bean) {
        // Null data or a null pay_list leaves whatever the adapter already shows.
        if (bean != null && bean.getPay_list() != null) {
            ArrayList<TOGameSDKPayBean> list = bean.getPay_list();
            adapter.setList(list);
        }
    }

    /**
     * Must be called before the user taps a method, because onItemClick writes into this map.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    private void onItemClick(TOGameSDKPayBean bean) {
        // The tapped method's key, name and type go into the order map that store and perOrder
        // read.
        map.put("pay_channel", bean.getPay_key());
        map.put("pay_channel_name", bean.getPay_name());
        map.put("pay_type", bean.getPay_type());

        store(map);
    }

    private void initGooglePlay(Context context) {
        // The public key comes from manifest meta-data; when it is empty, no helper is built and
        // Google purchases later fail with a toast.
        String base64EncodedPublicKey = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKGooglePlaySecret");
        if (TextUtils.isEmpty(base64EncodedPublicKey)) {
            TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n" +
                    " <meta-data\n" +
                    "            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" +
                    "            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
            return;
        }

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                TOGameSDKLogUtils.d("google play IabHelper Setup finished.");

                if (!result.isSuccess()) {
                    TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                    return;
                }

                // Setup finishes asynchronously, so the helper field is checked again before it is
                // used.
                if (mHelper == null) return;

                iap_is_ok = true;
                TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                // After a successful setup, the inventory is queried so that an owned, unconsumed
                // copy of product can be consumed.
                queryProduct();
            }
        });

        // Stores the helper in a static field of TOGameSDKConfig, so it can be reached outside
        // this dialog.
        TOGameSDKConfig.mHelper = mHelper;
    }

    private void queryProduct() {
        try {
            // If another async billing operation is already running, the query is skipped and only
            // the stack trace is printed.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    private void payByGoogle() {
        Activity activity = getActivity();
        // No purchase flow is started for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (iap_is_ok){
            try {
                // An empty developer payload is passed; the result arrives in
                // onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(activity, product, RC_REQUEST, this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else {
            showToast(res.getString(R.string.t1g_google_play_init_failed));
        }


    }

    private void perOrder(Map<String, String> params) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // String concatenation turns a missing value into the text "null", for example an absent
        // sid is sent as "null"; role_id has no concatenation, so it is put as is.
        map.put("amount", "" + params.get("amount"));
        map.put("sid", "" + params.get("sid"));
        map.put("role", "" + params.get("role"));
        map.put("productid", "" + params.get("productid"));
        map.put("pay_channel", "" + params.get("pay_channel"));
        map.put("pay_type", "" + params.get("pay_type"));
        map.put("role_id", params.get("role_id"));
        map.put("gameextend", "" + params.get("gameextend"));


        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // The order response's data is read as a TOGameSDKOrderResponseBean that wraps the order.
        TOGameSDKRequestData.requestPost(getActivity(), "https://pay-api.gamesdk.example/pay/submit_order", map, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean bean = (TOGameSDKCommonBean) response;
                if (bean.getCode() == TOGameSDKURLConfig.SUCCESS){
                    TOGameSDKOrderResponseBean data = (TOGameSDKOrderResponseBean) bean.getData();
                    // The purchase is launched only if the response carries an order; otherwise
                    // nothing more happens, and loading was already dismissed.
                    orderBean = data.getOrder();
                    if (orderBean != null){
                        payByGoogle();
                    }

                }else{
                    showToast("" + bean.getMsg());
                }
            }
        });

    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        TOGameSDKLogUtils.d("Purchasefinished: " + result + ", purchase: " + purchase);
        Log.i("togame",result.isSuccess() +", purchase: " + purchase);
        // On failure the pay callback gets onPayError, and nothing is verified or consumed.
        if (result.isFailure()) {
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            if (toGameSDKPayCallback != null) {
                toGameSDKPayCallback.onPayError("Error purchasing: " + result);
            }
            return;
        }

        if (mHelper == null) return;

        // A purchase whose SKU differs from product is neither verified nor consumed, and no
        // callback is made.
        if (purchase.getSku().equals(product)) {
            try {
                TOGameSDKLogUtils.i("调用了消耗");

                // The receipt is sent for server verification before consumption starts; both run
                // asynchronously and are not chained.
                googleplayVer(orderBean.getOrder_id(), purchase.getOriginalJson(), purchase.getSignature());

                // Consuming the purchase lets the same product be bought again; the result comes
                // to onConsumeFinished.
                mHelper.consumeAsync(purchase, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i("IabAsyncInProgressException = " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i("UnsupportedEncodingException = " + e.getMessage() + "\n");
            }
        }
    }

    /**
     * 查询库存, 消耗未消耗的当前商品
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Consumes any owned purchase of the current product value so it is not left in the
        // inventory; a failed query only logs.
        if (mHelper == null) return;
        if (result.isFailure()) {
            TOGameSDKLogUtils.i("Failed to query inventory: " + result);
            return;
        }
        TOGameSDKLogUtils.i("Query inventory was successful.");

        if (inventory.hasPurchase(product)) {
            Purchase purchase = inventory.getPurchase(product);
            try {
                mHelper.consumeAsync(purchase, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当物品被消耗
     */
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

        // A consume failure is only logged; the pay callback is not told.
        if (!result.isSuccess()) {
            TOGameSDKLogUtils.e("Error while consuming: " + result);
        }
    }


    private void googleplayVer(String order_id, String original_json, String signature) throws UnsupportedEncodingException {
        Activity activity = getActivity();
        Map<String, String> params = new HashMap<>();

        params.put("order_id", order_id);
        // The raw purchase JSON and signature are URL-encoded as UTF-8 before being posted with
        // the order id.
        params.put("original", URLEncoder.encode(original_json,"UTF-8"));
        params.put("sign", URLEncoder.encode(signature,"UTF-8"));

        Map<String, String> headers = new HashMap<>();

        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        TOGameSDKLogUtils.i("googleplayVer = " + params.toString() + "\n");
        // Loading is shown before the post and dismissed in both result paths.
        showLoading();
        TOGameSDKRequestData.requestPost(activity, "https://pay-api.gamesdk.example/pay/googleplay_ver", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.i("" + e.getMessage());
                dismissLoading();

                TOGameSDKLogUtils.i("error = " + e.getMessage() + "\n");
                if (toGameSDKPayCallback != null) {
                    // A network failure is reported through onNetError, and the dialog stays open.
                    toGameSDKPayCallback.onNetError("" + e.getMessage());
                }

            }

            @Override
            public void onResponse(Object response, int id) {
                TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
                dismissLoading();
                TOGameSDKCommonBean bean = (TOGameSDKCommonBean) response;
                // On SUCCESS the server's status message is shown and onPaySuccess gets the
                // response message; any other code goes to onPayError.
                if (bean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    TOGameSDKOrderBean orderBean = (TOGameSDKOrderBean) bean.getData();
                    showToast(orderBean.getStatus_msg());
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPaySuccess("" + bean.getMsg());
                    }

                } else {
                    showToast(bean.getMsg());
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPayError("" + bean.getMsg());
                    }
                }
                // The dialog closes after every server reply, whether success or error.
                dismiss();
            }
        });
    }

    @Override
    public void receivedBroadcast() {

    }
}
