/*
 * Shows a registration dialog that creates an account in one of three ways: an email and password
 * form, Facebook login, or Google sign-in. Each way builds its own request parameters plus the
 * same sign and secret-id headers, then all of them go through the shared register(Map, Map,
 * String, int), which posts the request and handles the reply. Facebook goes from the hidden
 * LoginButton and CallbackManager to a Graph "/me" request and then to onCompleted. Google goes
 * from signIn through onActivityResult to handleSignInResult and then googleLogin. onDismiss
 * clears the callback and cancels pending requests, so any late reply reaches no listener.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 功能描述:
 * <br/> 注册窗口
 */
public class TOGameSDKRegister extends TOGameSDKBaseDialog implements View.OnClickListener,
        GraphRequest.Callback, CompoundButton.OnCheckedChangeListener {

    private EditText t1gEtAccount, t1gEtPassword, t1gEtPasswordAgain;
    private TextView t1gTvAgreement, t1gTvRegister, t1gTvBack;
    private ImageView t1gIvFacebook, t1gIvGoogle;
    private CheckBox t1gCbXy;
    /**
     * Taken from the SDK singleton in onCreate and set to null in onDismiss, so every use checks
     * for null first.
     */
    private TOGameSDKRegisterCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = TOGameSDK.getInstance().getRegisterCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_register, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Binds the views and sets up both third-party clients; it must run before any click, because
     * onClick and onActivityResult use loginButton, callbackManager and mGoogleSignInClient.
     */
    private void initView(View view) {
        t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        t1gEtPasswordAgain = view.findViewById(R.id.t1gEtPasswordAgain);
        t1gTvAgreement = view.findViewById(R.id.t1gTvAgreement);
        t1gTvRegister = view.findViewById(R.id.t1gTvRegister);
        t1gIvFacebook = view.findViewById(R.id.t1gIvFacebook);
        t1gIvGoogle = view.findViewById(R.id.t1gIvGoogle);
        t1gTvBack = view.findViewById(R.id.t1gTvBack);
        t1gCbXy = view.findViewById(R.id.t1gCbXy);

        t1gTvAgreement.setOnClickListener(this);
        t1gTvRegister.setOnClickListener(this);
        t1gIvFacebook.setOnClickListener(this);
        t1gIvGoogle.setOnClickListener(this);
        t1gTvBack.setOnClickListener(this);
        // The listener is set before setChecked, so a change of state here reaches
        // onCheckedChanged and the register button's enabled state follows the checkbox.
        t1gCbXy.setOnCheckedChangeListener(this);
        t1gCbXy.setChecked(true);

        // The LoginButton is not added to the layout; the Facebook icon fires it through
        // callOnClick, and setFragment sends its result to this fragment's onActivityResult.
        loginButton = new LoginButton(getActivity());
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList(
                "email", "public_profile"));
        // The callback passed to registerCallback only receives results after onActivityResult
        // forwards them to this manager.
        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("登录成功了");
                // Only success continues to the server; cancel and error just log, and no loading
                // indicator has been shown on this path yet.
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                TOGameSDKLogUtils.i("登录取消了");
            }

            @Override
            public void onError(FacebookException exception) {
                TOGameSDKLogUtils.i("登录异常了" + exception);
            }
        });

        // Configure sign-in to request the user's ID token and email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),
                        "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    /**
     * Built in initView to request an ID token for the server client ID from the manifest
     * meta-data; googleLogin sends that token to the server.
     */
    private GoogleSignInClient mGoogleSignInClient;

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Request code used to tell the Google sign-in result apart from other results in
     * onActivityResult.
     */
    private final int RC_SIGN_IN = 9001;

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook manager first, so Facebook login completes; the Google
        // result is then picked out by its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only
     * logged, so no error callback fires and the dialog stays open.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, log in to the server with the Google account.
            googleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            TOGameSDKLogUtils.w("signInResult:failed code=" + e.getStatusCode());
        }
    }


    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Set either from a fresh login result or from the current token in onClick; onCompleted reads
     * it for the "token" parameter and leaves that parameter out when it is null.
     */
    private AccessToken facebookToken;

    private void facebookLogin(LoginResult loginResult) {
        if (loginResult == null) {
            facebookToken = null;
            return;
        }
        // The loading indicator shows here; register checks isLoading so it is not shown twice.
        showLoading();
        facebookToken = loginResult.getAccessToken();
        facebookLogin(facebookToken);
    }

    /**
     * Runs asynchronously with this class as the GraphRequest.Callback, so the profile fields
     * arrive in onCompleted. When onClick reuses an existing token, no loading is shown before
     * this call.
     */
    private void facebookLogin(AccessToken facebookToken) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(facebookToken, "/me", parameters,
                HttpMethod.GET, this);
        request.executeAsync();
    }

    /**
     * Builds a third-party login request of type "google"; a missing email or display name is sent
     * as an empty string, not omitted.
     */
    private void googleLogin(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }
        String token = account.getIdToken();
        String mail = account.getEmail();
        String name = account.getDisplayName();

        Map<String, String> requestParams = new HashMap<>();
        Map<String, String> headParams = new HashMap<>();
        requestParams.put("type", "google");
        requestParams.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),
                "com.draratec.togame.TOGameSDKGoogle"));
        requestParams.put("token", token);
        requestParams.put("email", TextUtils.isEmpty(mail) ? "" : mail);
        requestParams.put("name", TextUtils.isEmpty(name) ? "" : name);
        // All three paths add the same two headers, replacing a null or empty value with "".
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headParams.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headParams.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        register(requestParams, headParams, "https://accounts.example/user/third_login", TOGameSDKConfig.ACCOUNT_GOOGLE);
    }

    /**
     * Shared request path for all registration methods. The reply is parsed into
     * TOGameSDKCommonBean<TOGameUserBean>. A success code with data saves the user and closes the
     * dialog. A success code with no data reports ERROR_X with the server message and also closes
     * it. Any other code reports that code and message and leaves the dialog open, so the user can
     * retry.
     */
    private void register(Map<String, String> requestParams, Map<String, String> headParams,
                          String url, final int type) {
        if (!isLoading()) {
            showLoading();
        }
        TOGameSDKRequestData.requestPost(getActivity(), url, requestParams,
                headParams,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(
                        TOGameSDKCommonBean.class, TOGameUserBean.class)) {
                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i("" + body);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e("" + e.getMessage());
                        if (callback != null) {
                            callback.onTOGameSDKRegisterError(e);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The loading indicator is dismissed before any branch, so it goes away
                        // whatever the result is.
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameUserBean> bean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                        if (bean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                            TOGameUserBean userBean = bean.getData();
                            if (userBean != null) {
                                // The password comes from the form field, so for Facebook and
                                // Google it holds whatever is in that field, often empty.
                                userBean.setPassword(t1gEtPassword.getText().toString());
                                // History is updated before the callback runs and before the user
                                // info is saved.
                                updateAccountHistory(userBean);
                                if (callback != null) {
                                    callback.onTOGameSDKRegister(userBean.getUid(),
                                            userBean.getUsername(), userBean.getSession(),
                                            userBean.getGroup_id(), userBean.getUser_state());
                                }
                                TOGameSDKSharedPreferences.saveUserInfo(getActivity(), userBean);
                            } else {
                                if (callback != null) {
                                    callback.onTOGameSDKRegisterError(new TOGameSDKException(
                                            TOGameSDKURLConfig.ERROR_X,
                                            bean.getMsg()));
                                }
                            }
                            // Runs for both success outcomes, with or without data; only a
                            // non-success code keeps the dialog.
                            dismiss();
                        } else {
                            if (callback != null) {
                                callback.onTOGameSDKRegisterError(new TOGameSDKException(
                                        bean.getCode(), bean.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * The agreement opens another dialog on top of this one. Facebook reuses a current access
     * token to skip the login screen. Back opens the login dialog and then dismisses this one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gTvAgreement) {
            new TOGameSDKAgreement().show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (v.getId() == R.id.t1gTvRegister) {
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString(),
                    t1gEtPasswordAgain.getText().toString());
        } else if (v.getId() == R.id.t1gIvFacebook) {
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                facebookLogin(facebookToken);
            } else {
                loginButton.callOnClick();
            }
        } else if (v.getId() == R.id.t1gIvGoogle) {
            signIn();
        } else if (v.getId() == R.id.t1gTvBack) {
            new TOGameSDKLogin().show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: account must be an email,
     * password at least 6 characters, confirmation non-empty, then both passwords equal. For
     * example "abc12" has length 5, so it fails the second check.
     */
    private void namingRules(String account, String password, String againPasswd) {
        if (!TOGameSDKUtils.isEmail(account)) {
            showToast(res.getString(R.string.t1g_error_input_email));
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password));
            return;
        }
        if (TextUtils.isEmpty(againPasswd)) {
            showToast(res.getString(R.string.t1g_error_input_password_again));
            return;
        }
        if (!TextUtils.equals(password, againPasswd)) {
            showToast(res.getString(R.string.t1g_error_password_not_equals));
            return;
        }
        register(account, password);
    }

    /**
     * Only the MD5 of the password is sent; the account goes in as "username".
     */
    private void register(String account, String password) {
        String md5Pwd = TOGameSDKUtils.string2MD5(password);
        Map<String, String> requestParams = new HashMap<>();
        Map<String, String> headParams = new HashMap<>();
        requestParams.put("username", account);
        requestParams.put("password", md5Pwd);
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headParams.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headParams.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        register(requestParams, headParams, "https://accounts.example/user/register", TOGameSDKConfig.ACCOUNT_TOP1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the callback first means a reply that still arrives is not reported to the
        // game.
        callback = null;
        // Asks TOGameSDKRequestData to cancel requests tagged with the two endpoints that register
        // posts to.
        TOGameSDKRequestData.cancelRequestByTag("https://accounts.example/user/register");
        TOGameSDKRequestData.cancelRequestByTag("https://accounts.example/user/third_login");
        super.onDismiss(dialog);
    }

    /**
     * Receives the Graph "/me" reply. A missing "name" or a null JSON object throws, and the catch
     * block reports it through the callback. Email is optional because the user may not grant it.
     */
    @Override
    public void onCompleted(GraphResponse response) {
        JSONObject json = response.getJSONObject();
        try {
            // Loading is dismissed here and shown again by register, so it stays visible across
            // the server call.
            dismissLoading();
            String name = json.getString("name");
            String mail = null;
            if (json.has("email")) {
                mail = json.getString("email");
            }
            Map<String, String> requestParams = new HashMap<>();
            Map<String, String> headParams = new HashMap<>();
            requestParams.put("type", "facebook");
            requestParams.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(),
                    "com.draratec.togame.TOGameSDKFacebook"));
            if (facebookToken != null)
                requestParams.put("token", facebookToken.getToken());
            requestParams.put("email", TextUtils.isEmpty(mail) ? "" : mail);
            requestParams.put("name", TextUtils.isEmpty(name) ? "" : name);
            String sign = TOGameSDK.getInstance().getSign();
            String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
            headParams.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
            headParams.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

            register(requestParams, headParams, "https://accounts.example/user/third_login", TOGameSDKConfig.ACCOUNT_FB);
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
            if (callback != null) {
                callback.onTOGameSDKRegisterError(e);
            }
        }
    }

    /**
     * Keeps the most recent account first with no duplicates by equals: it removes a matching
     * entry, then inserts at index 0. For example [A, B] with B registering again becomes [B, A];
     * with no stored history the list is just [B].
     */
    private void updateAccountHistory(TOGameUserBean userBean) {
        ArrayList<TOGameUserBean> dataBeans = TOGameSDKSharedPreferences
                .getAccountHistory(getActivity());
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        } else {
            dataBeans.remove(userBean);
        }
        dataBeans.add(0, userBean);
        TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), dataBeans);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The register button is usable only while the agreement checkbox is ticked.
        t1gTvRegister.setEnabled(isChecked);
    }
}
