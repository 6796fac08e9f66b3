/*
 * Presents the login chooser dialog with guest, Facebook and Google sign-in, plus links to another
 * login dialog and to the agreement screen. Each provider path gathers identity data and builds
 * the same sign and secret-id headers before calling login(). Guest login uses a UUID kept in
 * preferences, Facebook uses a Graph /me profile, and Google uses an account's ID token and email.
 * login() posts to the server and reports the parsed user through the callback taken from the SDK
 * singleton in onCreate. Third-party results arrive through onActivityResult, which must forward
 * to the Facebook CallbackManager and handles the Google request code itself. The agreement
 * checkbox gates the buttons, and dismissing drops the callback and cancels pending requests by
 * their URL tag.
 */
package com.draratec.togame.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements GraphRequest.Callback so the Facebook /me profile request reports back to onCompleted
 * in this same dialog.
 */
public class TOGameSDKLoginAll extends TOGameSDKBaseDialog implements View.OnClickListener, GraphRequest.Callback, CompoundButton.OnCheckedChangeListener {

    private LinearLayout t1gLayout;
    private LinearLayout t1gLlLogin;
    private LinearLayout t1gFacebookLogin;
    private TextView t1gTvGoogle;
    private TextView t1gTvTop1;
    private CheckBox t1gCbXy;
    private TextView t1gTvAgreement;

    /**
     * Login listener fetched in onCreate and set to null in onDismiss, so responses arriving after
     * dismissal report nothing; every use checks it for null.
     */
    private TOGameSDKLoginCallback callback;

    public TOGameSDKLoginAll() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = TOGameSDK.getInstance().getLoginCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_login_all_type, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gLlLogin = view.findViewById(R.id.t1gLlLogin);
        t1gFacebookLogin = view.findViewById(R.id.t1gFacebookLogin);
        t1gTvGoogle = view.findViewById(R.id.t1gTvGoogle);
        t1gTvTop1 = view.findViewById(R.id.t1gTvTop1);
        t1gCbXy = view.findViewById(R.id.t1gCbXy);
        t1gTvAgreement = view.findViewById(R.id.t1gTvAgreement);
        t1gLlLogin.setOnClickListener(this);
        t1gFacebookLogin.setOnClickListener(this);
        t1gTvGoogle.setOnClickListener(this);
        t1gTvTop1.setOnClickListener(this);
        t1gTvAgreement.setOnClickListener(this);
        t1gCbXy.setOnCheckedChangeListener(this);
        // The listener is attached first, so this call fires onCheckedChanged and enables the
        // login views whenever the box starts unchecked in the layout.
        t1gCbXy.setChecked(true);

        // This LoginButton is never added to the layout; onClick triggers it with callOnClick to
        // start Facebook's interactive login, and setFragment makes its result come back through
        // this fragment's onActivityResult.
        loginButton = new LoginButton(getActivity());
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // The CallbackManager must receive activity results (see onActivityResult) for the
        // FacebookCallback registered below to fire.
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        TOGameSDKLogUtils.i("Facebook Login Success");
                        // Success hands the fresh token on to the profile request; cancel and
                        // error are only logged, so the dialog stays open and the login callback
                        // is not notified.
                        facebookLogin(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        TOGameSDKLogUtils.i("Facebook Login Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        TOGameSDKLogUtils.e("Facebook Login error " + exception.getMessage());
                    }
                });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),"com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestServerAuthCode(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),"com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    private CallbackManager callbackManager;
    /**
     * Sent by onCompleted as the "token" parameter; it is set either from the cached current token
     * in onClick or from a fresh LoginResult.
     */
    private AccessToken facebookToken;
    private LoginButton loginButton;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.t1gLlLogin) { //游客登录
            touristLogin();
        } else if (id == R.id.t1gFacebookLogin) { //Facebook登录
            // A cached token skips the Facebook UI and goes straight to the Graph /me request;
            // without one, the hidden LoginButton starts the interactive flow.
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                facebookLogin(facebookToken);
            } else {
                loginButton.callOnClick();
            }
        } else if (id == R.id.t1gTvGoogle) { //Google登录
            // A previously signed-in Google account is reused without any UI; otherwise signIn
            // launches the Google picker, whose result returns through onActivityResult.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null)
                googleLogin(account);
            else
                signIn();
        } else if (id == R.id.t1gTvTop1) {
            // Opens the other login dialog under the same tag and closes this one, which also
            // clears the callback and cancels pending requests through onDismiss.
            new TOGameSDKLogin().show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        } else if (id == R.id.t1gTvAgreement) {
            new TOGameSDKAgreement().show(getFragmentManager(), "togamesdk_dialog_tag");
        }
    }

    /**
     * Guest login identifies the device only by the stored UUID; an empty sign or secret id is
     * sent as an empty header string rather than left out.
     */
    private void touristLogin() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        params.put("uuid", TOGameSDKSharedPreferences.getUUID(getActivity()));
        login(params,headers,"https://api.example/user/fast_reg",TOGameSDKConfig.ACCOUNT_TOURIST);

    }

    /**
     * Shared by all three providers: it shows the loading indicator once, posts the form, and
     * reads the server's common envelope. The type argument decides what a code of 102 retries.
     * Google relaunches the sign-in intent and Facebook re-runs the hidden LoginButton. Guest
     * login does nothing and leaves the dialog open with loading already dismissed.
     */
    private void login(Map<String, String> params,Map<String, String> headers ,String url ,final int type){
        if (!isLoading())
            showLoading();
        TOGameSDKRequestData.requestPost(getActivity(), url, params, headers,new TOGameSDKCommonCallback(TOGameSDKRefUtils
                .type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String val) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network or parse failure the exception goes to the callback and the dialog
                // stays open for another attempt.
                TOGameSDKLogUtils.e("" + e.getMessage());
                if (callback != null)
                    callback.onTOGameSDKLoginError(e);
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                // On success the user is saved before the callback is told, and the dialog then
                // closes even when the data field is missing.
                if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) { //成功
                    TOGameUserBean userBean = (TOGameUserBean) commonBean.getData();
                    if (userBean != null) {
                        TOGameSDKSharedPreferences.saveUserInfo(getActivity(), userBean);
                        if (callback != null)
                            callback.onTOGameSDKLogin(userBean.getUid(), userBean.getUsername(), userBean.getSession(),userBean.getGroup_id(),userBean.getUser_state());
                    } else if (callback != null) {
                        // A success code that carries no user data is reported as ERROR_X with a
                        // localized message.
                        callback.onTOGameSDKLoginError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_X, res.getString(R.string.t1g_error_data)));
                    }
                    dismiss();
                } else if(commonBean.getCode() == 102){
                    if(type == TOGameSDKConfig.ACCOUNT_GOOGLE){
                        signIn();
                    }else if(type == TOGameSDKConfig.ACCOUNT_FB){
                        if(loginButton!=null)loginButton.callOnClick();
                    }
                } else if (callback != null) {
                    // Any other code reaches the callback with the server's own code and message,
                    // and the dialog stays open.
                    callback.onTOGameSDKLoginError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                }
            }
        });
    }

    //<editor-fold desc="Google Login">

    private void signIn() {
        // Started from the fragment so the result returns to this fragment's onActivityResult,
        // tagged with RC_SIGN_IN.
        final Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Request code that onActivityResult compares against to recognise the Google sign-in result.
     */
    private final int RC_SIGN_IN = 9001;
    //</editor-fold>

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are set in onStart, after the dialog has been created.
        windowParams(getDialog());
    }

    //<editor-fold desc="Facebook Login">
    private void facebookLogin(LoginResult loginResult) {
        // A null result clears the stored token and returns without sending any request.
        if (loginResult == null) {
            facebookToken = null;
            return;
        }
        // Loading is shown here because the Graph request runs asynchronously; onCompleted
        // dismisses it, and login shows it again only if it is not already showing.
        showLoading();
        facebookToken = loginResult.getAccessToken();
        facebookLogin(facebookToken);
    }

    private void facebookLogin(AccessToken currentAccessToken) {
        Bundle data = new Bundle();
        // Asks Graph /me for these fields, but onCompleted reads only name and email; this
        // fragment receives the response as the request's callback.
        data.putString("fields", "picture,name,id,email,permissions");
        new GraphRequest(currentAccessToken, "/me", data, HttpMethod.GET, this).executeAsync();
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // If the response holds no JSON object, or lacks "name", getString throws and the catch
        // below passes the exception to the callback; a missing "email" is sent as an empty
        // string.
        JSONObject userObj = response.getJSONObject();
        TOGameSDKLogUtils.i(userObj == null ? "userObj = null" : userObj.toString());
        try {
            dismissLoading();
            String name = userObj.getString("name");
            String email = null;
            if (userObj.has("email")) {
                email = userObj.getString("email");
            }
            Map<String, String> params = new HashMap<>();
            Map<String, String> head = new HashMap<>();
            String sign = TOGameSDK.getInstance().getSign();
            String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
            head.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
            head.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
            params.put("type", "facebook");
            params.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),"com.draratec.togame.TOGameSDKFacebook"));
            // The token comes from the field rather than the response, so it is whichever token
            // onClick or facebookLogin stored last.
            if (facebookToken != null)
                params.put("token", facebookToken.getToken());
            params.put("email", TextUtils.isEmpty(email) ? "" : email);
            params.put("name", TextUtils.isEmpty(name) ? "" : name);
            login(params,head,"https://api.example/user/third_login",TOGameSDKConfig.ACCOUNT_FB);
        }catch (Exception e){
            dismissLoading();
            TOGameSDKLogUtils.e(e.getMessage());
            e.printStackTrace();
            if (callback != null)
                callback.onTOGameSDKLoginError(e);
        }
    }
    //</editor-fold>

    private void googleLogin(GoogleSignInAccount account) {
        // Only the ID token, email and display name are sent, with null or empty values replaced
        // by empty strings; for example, an account with no display name sends name="".
        if (account == null) return;
        String token = account.getIdToken();
        String userName = account.getEmail();
        String name = account.getDisplayName();
        account.getPhotoUrl();
        Map<String, String> params = new HashMap<>();
        Map<String, String> head = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        head.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        head.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        params.put("type", "google");
        params.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),"com.draratec.togame.TOGameSDKGoogle"));
        params.put("token", TextUtils.isEmpty(token) ? "" : token);
        params.put("email", TextUtils.isEmpty(userName) ? "" : userName);
        params.put("name", TextUtils.isEmpty(name) ? "" : name);
        login(params,head,"https://api.example/user/third_login",TOGameSDKConfig.ACCOUNT_GOOGLE);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first and unconditionally so the Facebook LoginButton's result reaches its
        // callback; the Google branch below does not depend on it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed Google sign-in still yields a task here, and it surfaces as an
            // ApiException in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException; its status code is logged and
            // the exception is passed to the callback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, log in to the server with the account.
            googleLogin(account);
        } catch (ApiException e) {
            TOGameSDKLogUtils.e("signInResult:failed code=" + e.getStatusCode());
            if (callback != null)
                callback.onTOGameSDKLoginError(e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the callback first stops late responses from reporting; both login URLs serve
        // as request tags, so any of their posts still in flight are cancelled.
        callback = null;
        TOGameSDKRequestData.cancelRequestByTag("https://api.example/user/fast_reg");
        TOGameSDKRequestData.cancelRequestByTag("https://api.example/user/third_login");
        super.onDismiss(dialog);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox gates the guest, Facebook, Google and other-login views; the agreement link
        // stays clickable either way.
        t1gLlLogin.setEnabled(isChecked);
        t1gFacebookLogin.setEnabled(isChecked);
        t1gTvGoogle.setEnabled(isChecked);
        t1gTvTop1.setEnabled(isChecked);
    }
}
