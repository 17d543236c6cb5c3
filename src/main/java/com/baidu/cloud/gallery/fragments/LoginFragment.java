/*
 * Shows a login and register cover page and sends taps on its two buttons to the account SDK's
 * LoginActivity, with a "relogin" or "register" extra. On resume, it asks the App to start login
 * again when a stored bduss exists but the static NetworkHolder.token_valid flag is still false.
 * gotoLoginPage fetches a token asynchronously and then requests the user's info. On success it
 * writes the name, ids and album ids both to persisted UserInfo and to NetworkHolder fields, and
 * sets token_valid true. The click and resume logic both read that flag.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.ui.LoginActivity;

public class LoginFragment extends BaseFragment implements App.IActivityKnow {
    /**
     * Returned by getPageIndex to identify this page.
     */
    public static final int VIEW_PAGE_INDEX = 2;
    private  String TAG = "LoginFragment";
    private Button mBtnLogin;
    private Button mBtnRegister;

    @Override
    public void onAttach(Activity activity) {
        LogUtils.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        App app = (App) getActivity().getApplication();
        // Registers this fragment with the App as its IActivityKnow listener, so the App can call
        // onActivityKnow on it.
        app.setListener(this);
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        addListeners();
        // findViews must run before addListeners, because addListeners dereferences both button
        // fields and would throw if they were still null.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void findViews(View v) {
        mBtnLogin = (Button)v.findViewById(R.id.cover_login);
        mBtnRegister = (Button)v.findViewById(R.id.cover_register);
    }

    @Override
    public void addListeners() {
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login screen opens only while the token is not valid. Once gotoLoginPage has
                // set token_valid true, tapping this button does nothing.
                if(NetworkHolder.token_valid == false){
                    Intent intent = new Intent( getActivity(), LoginActivity.class );
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                }
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getActivity(), LoginActivity.class );
                intent.putExtra( "register" ,true);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        String bduss = UserInfo.getBduss( getMain() );
        // TextUtils.isEmpty treats null and "" alike, so initLogin runs only if a non-empty bduss
        // is stored and the token has not yet been validated. Otherwise the page just stays shown.
        if (!TextUtils.isEmpty(bduss) && NetworkHolder.token_valid == false ) {
            ((App)getApplicationContext()).initLogin();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityKnow() {
        if(NetworkHolder.token_valid){
        }
    }

    public void gotoLoginPage(Context activity){
        AccountProxy mAccountProxy = new AccountProxy(activity);
        final Context appContext = activity.getApplicationContext();
        // The callback may run later. appContext is captured instead of the passed Context, so the
        // saves below do not depend on that Context.
        mAccountProxy.getTokenAsync("com.baidu", new AccountProxy.TokenCallback() {
            @Override
            public void callBack(String token) {
                // A null or empty token ends the flow silently, with no request and no toast.
                if (token != null && !token.equals("")) {
                    NetworkHolder.bduss = token;
                    GetUserInfoReq request = new GetUserInfoReq();
                    request.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            GetUserInfoResponse response = (GetUserInfoResponse) resp;
                            // error 0 is the success case. Any other code, or a null response,
                            // shows the login_fail toast instead.
                            if (resp != null &&  resp.error == 0) {
                                // Persists the name and usid. The remaining arguments are fixed as
                                // an empty string, false and null.
                                UserInfo.save(appContext,
                                        response.name,
                                        "",
                                        response.usid,
                                        false, null);
                                UserInfo.saveAlbumId(response.mobileAlbumId, appContext);
                                UserInfo.saveReceiveAlbumId(response.receiveAlbumId, appContext);
                                // The token persisted here is the bduss that was stored in
                                // NetworkHolder.bduss when the token callback fired.
                                UserInfo.saveToken(NetworkHolder.bduss, appContext);
                                UserInfo.saveCrypedUid(response.usid, appContext);
                                NetworkHolder.crypedUid = response.usid;
                                NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                // Setting token_valid true makes later login taps no-ops and stops
                                // onResume from calling initLogin again.
                                NetworkHolder.token_valid = true;
                                NetworkHolder.user_sid = response.usid;
                                NetworkHolder.username = response.name;

                            } else {
                                ToastUtils.show(appContext.getString(R.string.login_fail));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getPageIndex() {
        return VIEW_PAGE_INDEX;
    }
}
