/*
 * Shows an account login dialog with four ways in: account and password, guest by a stored UUID,
 * Facebook, and Google. Each path builds its own request parameters and adds the same sign and
 * secret-id headers, then calls login. login posts to one of three endpoints and, on success,
 * records the user in the saved account history and preferences before handing the user to the SDK
 * login callback fetched in onCreate. Facebook and Google results return through onActivityResult
 * and onCompleted, so initView must already have created the callback manager and the sign-in
 * client. Dismissing the dialog drops the callback and cancels requests tagged with the endpoint
 * URLs.
 */
package com.draratec.togame.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.adapter.TOGameSDKAccountHistoryAdapter;
import com.draratec.togame.ui.view.RecycleViewDivider;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/************************************************************************************
 * @Path com.draratec.togame.ui.TOGameSDKLogin.java
 * @Description 账号登录界面
 ***********************************************************************************/

public class TOGameSDKLogin extends TOGameSDKBaseDialog implements View.OnClickListener, GraphRequest.Callback, TOGameSDKAccountHistoryAdapter.OnItemClickListener {

    private EditText t1gEtAccount, t1gEtPassword;
    private TextView t1gTvBack, t1gTvLogin, t1gTvRegister, t1gTvFindPassword, t1gTvTourist;
    private ImageView t1gIvHistory, t1gIvFacebook, t1gIvGoogle;
    /**
     * The history list and the t1gLayout form share one area; onClick and
     * onAccountHistoryItemClick always make one of them visible and hide the other.
     */
    private RecyclerView t1gRvHistory;
    private LinearLayout t1gLayout;
    private TOGameSDKAccountHistoryAdapter historyAdapter;
    
    /**
     * Set from the SDK singleton in onCreate and set to null in onDismiss, so every use is
     * null-checked. If it is null, a successful login still updates stored data, but nothing is
     * notified.
     */
    private TOGameSDKLoginCallback callback;
    private CallbackManager callbackManager;
    /**
     * Created in code and never added to the layout. It is only clicked from code, so the Facebook
     * SDK runs its login flow and reports through callbackManager.
     */
    private LoginButton loginButton;
    /**
     * Holds the token from the latest Facebook login or from the cached session. onCompleted reads
     * it for the token parameter, so both Facebook entry points set it before the Graph request is
     * made.
     */
    private AccessToken facebookToken;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in activity; onActivityResult checks it to tell Google
     * results apart from other results.
     */
    private final int RC_SIGN_IN = 9001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once for each dialog instance.
        callback = TOGameSDK.getInstance().getLoginCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_login, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        t1gIvHistory = view.findViewById(R.id.t1gIvHistory);
        t1gRvHistory = view.findViewById(R.id.t1gRvHistory);
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        t1gTvFindPassword = view.findViewById(R.id.t1gTvFindPassword);
        t1gTvLogin = view.findViewById(R.id.t1gTvLogin);
        t1gTvRegister = view.findViewById(R.id.t1gTvRegister);
        t1gIvFacebook = view.findViewById(R.id.t1gIvFacebook);
        t1gIvGoogle = view.findViewById(R.id.t1gIvGoogle);
        t1gTvTourist = view.findViewById(R.id.t1gTvTourist);
        t1gTvBack = view.findViewById(R.id.t1gTvBack);

        t1gIvHistory.setOnClickListener(this);
        t1gTvFindPassword.setOnClickListener(this);
        t1gTvLogin.setOnClickListener(this);
        t1gTvRegister.setOnClickListener(this);
        t1gIvFacebook.setOnClickListener(this);
        t1gIvGoogle.setOnClickListener(this);
        t1gTvTourist.setOnClickListener(this);
        t1gTvBack.setOnClickListener(this);

        t1gRvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvHistory.addItemDecoration(new RecycleViewDivider(getActivity(), 1.0F));
        historyAdapter = new TOGameSDKAccountHistoryAdapter(getActivity(), this);
        t1gRvHistory.setAdapter(historyAdapter);
        // History is loaded from shared preferences when the view is built. A removal edits the
        // adapter's own list and saves that list back.
        historyAdapter.setData(TOGameSDKSharedPreferences.getAccountHistory(getActivity()));

        loginButton = new LoginButton(getActivity());
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile")); // 登陆getUserInfo
        // This manager must be the one passed results in onActivityResult; without that the
        // FacebookCallback below never fires.
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("Facebook Login Success");
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                TOGameSDKLogUtils.i("Facebook Login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                TOGameSDKLogUtils.e("Facebook Login error " + error.getMessage());
            }
        });

        // Google 配置
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestServerAuthCode(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();
        // The options ask for an ID token and a server auth code for the client ID read from
        // manifest meta-data, plus the email. googleLogin later sends the ID token and email to
        // the server.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook's manager first; the Google branch below then handles only
        // results with RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    
    /**
     * getResult throws ApiException when sign-in failed or was cancelled. That exception is logged
     * and passed to the login callback; a successful sign-in continues to googleLogin.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            TOGameSDKLogUtils.e("signInResult:failed code=" + e.getStatusCode());
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }
    
    /**
     * Opens Google's account picker; the outcome comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        if (v.getId() == R.id.t1gIvHistory) {
            if (t1gRvHistory.getVisibility() == View.GONE) {
                t1gRvHistory.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvHistory.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == R.id.t1gTvFindPassword) {
            // Find password opens on top of this dialog and leaves it open. Register and back
            // instead show their dialog and then dismiss this one.
            TOGameSDKFindPassword dialog = new TOGameSDKFindPassword();
            dialog.show(getFragmentManager(), "togamesdk_dialog_tag");

        } else if (v.getId() == R.id.t1gTvLogin) {
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString());

        } else if (v.getId() == R.id.t1gTvRegister) {
            TOGameSDKRegister dialog = new TOGameSDKRegister();
            dialog.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();

        } else if (v.getId() == R.id.t1gIvFacebook) {
            // A cached Facebook token skips the Facebook login screen and goes straight to the
            // Graph profile request. Otherwise the hidden button starts a fresh login, whose
            // success arrives at facebookLogin(LoginResult).
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                facebookLogin(facebookToken);
            } else {
                loginButton.callOnClick();
            }

        } else if (v.getId() == R.id.t1gIvGoogle) {
            // Google follows the same pattern: a previously signed-in account is reused, and
            // otherwise signIn shows the picker.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {
                googleLogin(account);
            } else {
                signIn();
            }

        } else if (v.getId() == R.id.t1gTvTourist) {
            touristLogin();

        } else if (v.getId() == R.id.t1gTvBack) {
            TOGameSDKLoginAll dialog = new TOGameSDKLoginAll();
            dialog.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * Checks input before any request. An empty account shows a toast. The password must be
     * non-empty and at least 6 characters, so "12345" is rejected and "123456" goes on to
     * loginByEmail.
     */
    private void namingRules(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            showToast("請輸入信箱/手機號碼");
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password_tip));
            return;
        }

        loginByEmail(username, password);
    }

    /**
     * 邮箱登陆
     */
    private void loginByEmail(String username, String password) {
        // Only the MD5 digest of the password is sent. The plain text stays in the field, and
        // onResponse stores that text into the user record.
        password = TOGameSDKUtils.string2MD5(password);
        Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretId = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A missing sign or secret id is sent as an empty string, so both headers are always
        // present. Every login path builds this same header pair.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretId) ? "" : secretId);

        params.put("username", username);
        params.put("password", password);
        login(params, headers, "https://mobi-api.gamesdk.example/user/login", TOGameSDKConfig.ACCOUNT_TOP1);
    }

    /**
     * 游客登陆
     */
    private void touristLogin() {
        Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretId = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretId) ? "" : secretId);

        // Guest login sends only the device UUID kept in shared preferences.
        params.put("uuid", TOGameSDKSharedPreferences.getUUID(getActivity()));
        login(params, headers, "https://mobi-api.gamesdk.example/user/fast_reg", TOGameSDKConfig.ACCOUNT_TOURIST);
    }

    /**
     * Facebook登录返回操作
     */
    private void facebookLogin(LoginResult loginResult) {
        // A null result clears the stored token and returns without a request, so no loading
        // indicator is left showing.
        if (loginResult == null) {
            facebookToken = null;
            return;
        }
        // The indicator shown here is dismissed in onCompleted, and login shows it again for the
        // server call.
        showLoading();
        facebookToken = loginResult.getAccessToken();
        facebookLogin(facebookToken);
    }

    private void facebookLogin(AccessToken accessToken) {
        Bundle parameters = new Bundle();
        // Asks Graph for profile fields. Because this dialog is passed as the callback, its
        // onCompleted handles the reply.
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(accessToken, "/me", parameters, HttpMethod.GET, this);
        request.executeAsync();
    }

    /**
     * Google登录返回操作
     */
    private void googleLogin(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }
        // The ID token requested in initView is sent as the token parameter. A null token, email
        // or name becomes an empty string below.
        String authCode = account.getIdToken();
        String email = account.getEmail();
        String name = account.getDisplayName();
        account.getPhotoUrl();

        Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretId = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretId) ? "" : secretId);

        params.put("type", "google");
        params.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogle"));
        params.put("token", TextUtils.isEmpty(authCode) ? "" : authCode);
        params.put("email", TextUtils.isEmpty(email) ? "" : email);
        params.put("name", TextUtils.isEmpty(name) ? "" : name);
        login(params, headers, "https://mobi-api.gamesdk.example/user/third_login", TOGameSDKConfig.ACCOUNT_GOOGLE);
    }

    /**
     * @param url  请求地址
     * @param type 1:邮箱登录, 99:游客登录, 2:Facebook登录, 22:Google登录; 返回码 102 = 用户未注册
     */
    private void login(Map<String, String> params, Map<String, String> headers, String url, final int type) {
        // Skips showing the indicator if a caller already showed one, so only one is displayed.
        if (!isLoading()) {
            showLoading();
        }

        // The response body is parsed into a TOGameSDKCommonBean whose data is a TOGameUserBean,
        // following the type given to the callback.
        TOGameSDKRequestData.requestPost(getActivity(), url, params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                if (callback != null) {
                    callback.onTOGameSDKLoginError(e);
                }
                dismissLoading();
            }

            @Override
            public void onResponse(Object o, int id) {
                // Loading is hidden before the code is checked, so every branch below ends with it
                // hidden.
                dismissLoading();
                TOGameSDKCommonBean bean = (TOGameSDKCommonBean) o;
                if (bean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    TOGameUserBean user = (TOGameUserBean) bean.getData();
                    if (user != null) {
                        // The stored record takes whatever text is in the password field, which is
                        // empty for guest and social logins unless the user typed into it.
                        user.setPassword(t1gEtPassword.getText().toString());
                        updateAccountHistory(user);
                        TOGameSDKSharedPreferences.saveUserInfo(getActivity(), user);
                        if (callback != null) {
                            callback.onTOGameSDKLogin(user.getUid(), user.getUsername(), user.getSession(), user.getGroup_id(), user.getUser_state());
                        }
                    } else {
                        if (callback != null) {
                            callback.onTOGameSDKLoginError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_X, res.getString(R.string.t1g_error_data)));
                        }
                    }
                    // The dialog closes after a success code even when the data is missing. Code
                    // 102 and other errors leave it open.
                    dismiss();
                } else if (bean.getCode() == 102) {      // 社交号没有注册
                    if (type == TOGameSDKConfig.ACCOUNT_GOOGLE) { // google 
                        TOGameSDKLogin.this.signIn();
                    } else if (type == TOGameSDKConfig.ACCOUNT_FB) { // facebook
                        if (loginButton != null) {
                            loginButton.callOnClick();
                        }
                    }
                } else {
                    // Any other code is passed to the callback with the server's code and message.
                    if (callback != null) {
                        callback.onTOGameSDKLoginError(new TOGameSDKException(bean.getCode(), bean.getMsg()));
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the callback first means a response that still arrives finds it null. The three
        // cancels use the endpoint URLs this dialog posts to as request tags.
        callback = null;
        TOGameSDKRequestData.cancelRequestByTag("https://mobi-api.gamesdk.example/user/login");
        TOGameSDKRequestData.cancelRequestByTag("https://mobi-api.gamesdk.example/user/fast_reg");
        TOGameSDKRequestData.cancelRequestByTag("https://mobi-api.gamesdk.example/user/third_login");
        super.onDismiss(dialog);
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // getJSONObject can be null when the Graph request failed. In that case getString throws,
        // and the catch below hides loading and reports the error.
        JSONObject userObj = response.getJSONObject();
        TOGameSDKLogUtils.i(userObj == null ? "userObj = null" : userObj.toString());
        try {
            dismissLoading();
            // 用户名称
            String name = userObj.getString("name");
            // 邮箱地址 有些人可能会没有邮箱，所以这里要用has判断
            String email = null;
            // Some Facebook profiles have no email, so it is read only when present and is
            // otherwise sent as an empty string.
            if (userObj.has("email")) {
                email = userObj.getString("email");
            }

            Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
            String sign = TOGameSDK.getInstance().getSign();
            String secretId = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

            headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
            headers.put("secret-id", TextUtils.isEmpty(secretId) ? "" : secretId);

            params.put("type", "facebook");
            params.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKFacebook"));
            // The token parameter is added only when facebookToken is set. Both Facebook entry
            // points set it before starting the Graph request.
            if (facebookToken != null) {
                params.put("token", facebookToken.getToken());
            }
            params.put("email", TextUtils.isEmpty(email) ? "" : email);
            params.put("name", TextUtils.isEmpty(name) ? "" : name);
            login(params, headers, "https://mobi-api.gamesdk.example/user/third_login", TOGameSDKConfig.ACCOUNT_FB);

        } catch (Exception e) {
            dismissLoading();
            TOGameSDKLogUtils.e(e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }

    @Override
    public void onAccountHistoryItemClick(TOGameUserBean bean) {
        // Fills the form from a saved entry, including its stored password, and switches back from
        // the list to the form.
        t1gEtAccount.setText(bean.getUsername());
        t1gEtPassword.setText(bean.getPassword());
        t1gRvHistory.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemoveAccountHistoryClick(TOGameUserBean bean) {
        if (historyAdapter != null) {
            // Removes the entry from the adapter's own list and saves that same list, so the
            // screen and preferences match. The removal uses TOGameUserBean's equals.
            ArrayList<TOGameUserBean> list = historyAdapter.getData();
            list.remove(bean);
            historyAdapter.notifyDataSetChanged();
            TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), list);
        }
    }

    /**
     * Moves the user to the front of the saved history. An equal entry is removed first, then the
     * user is inserted at index 0, so the latest login is first and not repeated. For example,
     * history [A, B] becomes [B, A] after logging in as B. A null stored list starts as an empty
     * list.
     */
    private void updateAccountHistory(TOGameUserBean bean) {
        ArrayList<TOGameUserBean> list = TOGameSDKSharedPreferences.getAccountHistory(getActivity());
        if (list != null) {
            list.remove(bean);
        } else {
            list = new ArrayList<>();
        }
        list.add(0, bean);
        TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), list);
    }
}
