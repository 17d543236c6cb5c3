/*
 * Stand-in for the Baidu sign-in SDK (sapi2): signs in, registers and fills in a user name
 * against the accounts of the app's server replacement, and holds the signed-in account (Token)
 * that BDAccountManager reads. Each request runs on its own thread and answers once through its
 * SapiCallBack; cancelRequest() drops the one in flight.
 * Endpoints on http://m.xiangce.baidu.com (form POST unless marked GET; JSON answers in the
 * envelope {err_code, err_msg, data}):
 *   /mobileapp/login       username, password, login_type (normal|phone), vcodestr, verifycode
 *                          -> data {bduss, ptoken, stoken, uid, username, email, vcodestr};
 *                          err_code 2 no such account, 4 wrong password, 257 captcha needed
 *   /mobileapp/captcha     GET vcodestr -> the captcha image bytes
 *   /mobileapp/regist-sms  phone, vcodestr, verifycode -> data {vcodestr} when a captcha is due
 *   /mobileapp/regist      phone, code (the SMS code), password, username -> data as for login;
 *                          err_code 7 wrong SMS code, 6 phone registered, 5 password too short
 *   /mobileapp/fill-uname  bduss, ptoken, username -> data {username}; err_code 110003 name taken
 *   /mobileapp/social-bind GET type: the social sign-in pages; the flow ends on a page under
 *                          /mobileapp/social-after-auth or /mobileapp/social-finish-bind whose
 *                          text holds the login envelope
 * Result codes: 0 ok; the server's err_code as given; -200 server unreachable; -105 unreadable
 * answer; and the form checks made here: 1 account format, 120013 password format (login);
 * 130019 phone format, 1 user name format, 110013 password format (register data check); 1 user
 * name format (fill-uname).
 */
package com.baidu.sapi2;

import com.baidu.sapi2.loginshare.Token;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SapiHelper {
    static final String SERVER = "http://m.xiangce.baidu.com/mobileapp/";

    static final int CODE_NETWORK = -200;
    static final int CODE_BAD_ANSWER = -105;

    private static SapiHelper sInstance;

    private volatile Token mToken;
    private volatile Call mCall;

    public static synchronized SapiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SapiHelper();
        }
        return sInstance;
    }

    /**
     * Signs in with an account name (or phone number when isPhone) and password. Answers a
     * LoginResponse; on code 0 the account becomes the held Token.
     */
    public boolean login(SapiCallBack cb, boolean isPhone, final String account, String password,
            String vcodeStr, String verifyCode) {
        if (cb == null) {
            return false;
        }
        if (!Utils.isValid(account) || (isPhone && !Utils.isValidPhone(account))) {
            cb.onEvent(1, null);
            return true;
        }
        if (!Utils.isValidPassword(password)) {
            cb.onEvent(120013, null);
            return true;
        }
        String form = form("username", account, "password", password,
                "login_type", isPhone ? "phone" : "normal", "vcodestr", vcodeStr, "verifycode", verifyCode);
        return start(cb, SERVER + "login", form, new Reader() {
            @Override
            public Object read(int code, JSONObject data) {
                LoginResponse response = toLoginResponse(data);
                if (code == 0) {
                    hold(response, account);
                }
                return response;
            }
        });
    }

    /** Fetches the captcha image named by vcodeStr; answers its bytes. */
    public boolean getVerifyImg(SapiCallBack cb, String vcodeStr) {
        if (cb == null || !Utils.isValid(vcodeStr)) {
            return false;
        }
        return start(cb, SERVER + "captcha?" + form("vcodestr", vcodeStr), null, null);
    }

    /** Checks the register form before an SMS code is asked for. */
    public boolean regDataCheck(SapiCallBack cb, String phone, String username, String password) {
        if (cb == null) {
            return false;
        }
        int code = 0;
        if (!Utils.isValidPhone(phone)) {
            code = 130019;
        } else if (Utils.isValid(username) && !Utils.isValidUsername(username)) {
            code = 1;
        } else if (!Utils.isValidPassword(password)) {
            code = 110013;
        }
        cb.onEvent(code, null);
        return true;
    }

    /** Asks the server to send a register SMS code; answers the next captcha name, if any. */
    public boolean getSmsCode(SapiCallBack cb, String phone, String vcodeStr, String verifyCode) {
        if (cb == null || !Utils.isValid(phone)) {
            return false;
        }
        return start(cb, SERVER + "regist-sms", form("phone", phone, "vcodestr", vcodeStr, "verifycode", verifyCode),
                new Reader() {
                    @Override
                    public Object read(int code, JSONObject data) {
                        String vcode = data == null ? null : data.optString("vcodestr", null);
                        return Utils.isValid(vcode) ? vcode : null;
                    }
                });
    }

    /** Registers with the SMS code; answers a LoginResponse and holds the new account. */
    public boolean regist(SapiCallBack cb, final String phone, String username, String password, String smsCode) {
        if (cb == null || !Utils.isValid(smsCode)) {
            return false;
        }
        return start(cb, SERVER + "regist",
                form("phone", phone, "code", smsCode, "password", password, "username", username), new Reader() {
                    @Override
                    public Object read(int code, JSONObject data) {
                        LoginResponse response = toLoginResponse(data);
                        if (code == 0) {
                            hold(response, phone);
                        }
                        return response;
                    }
                });
    }

    /** Gives the account of bduss a user name; answers the name. */
    public boolean fillUname(SapiCallBack cb, String bduss, String ptoken, final String username) {
        if (cb == null) {
            return false;
        }
        if (!Utils.isValidUsername(username)) {
            cb.onEvent(1, null);
            return true;
        }
        return start(cb, SERVER + "fill-uname", form("bduss", bduss, "ptoken", ptoken, "username", username),
                new Reader() {
                    @Override
                    public Object read(int code, JSONObject data) {
                        String name = data == null ? username : data.optString("username", username);
                        Token token = mToken;
                        if (code == 0 && token != null) {
                            token.mUsername = name;
                            token.mDisplayname = name;
                        }
                        return name;
                    }
                });
    }

    /** Drops the request in flight: its callback is not called. */
    public void cancelRequest() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public String getSocialBindUrl(SocialType type) {
        return SERVER + "social-bind?type=" + type.getType();
    }

    public String getSocialAfterAuthUrl() {
        return SERVER + "social-after-auth";
    }

    public String getSocialFinishBindUrl() {
        return SERVER + "social-finish-bind";
    }

    /**
     * Reads the login envelope from the text of the social flow's last page; on err_code 0 the
     * account becomes the held Token.
     */
    public SocialResponse authResult(String html, SocialType type) {
        int start = html == null ? -1 : html.indexOf('{');
        int end = html == null ? -1 : html.lastIndexOf('}');
        if (start < 0 || end < start) {
            return new SocialResponse(CODE_BAD_ANSWER);
        }
        try {
            JSONObject json = new JSONObject(html.substring(start, end + 1));
            int code = json.optInt("err_code", CODE_BAD_ANSWER);
            if (code == 0) {
                LoginResponse response = toLoginResponse(json.optJSONObject("data"));
                if (!Utils.isValid(response.mBduss)) {
                    return new SocialResponse(CODE_BAD_ANSWER);
                }
                hold(response, type.getName());
            }
            return new SocialResponse(code);
        } catch (JSONException e) {
            return new SocialResponse(CODE_BAD_ANSWER);
        }
    }

    /** The held token stops being handed out. */
    public void invalidateAuthToken() {
        Token token = mToken;
        if (token != null) {
            token.mBduss = null;
        }
    }

    public Token getToken() {
        return mToken;
    }

    public void setToken(Token token) {
        mToken = token;
    }

    public void logout() {
        cancelRequest();
        mToken = null;
    }

    private void hold(LoginResponse response, String account) {
        Token token = new Token();
        token.mUsername = response.mUsername;
        token.mDisplayname = Utils.isValid(response.mUsername) ? response.mUsername : account;
        token.mUid = response.mUid;
        token.mEmail = response.mEmail;
        token.mBduss = response.mBduss;
        token.mPtoken = response.mPtoken;
        token.mStoken = response.mStoken;
        mToken = token;
    }

    private static LoginResponse toLoginResponse(JSONObject data) {
        LoginResponse response = new LoginResponse();
        if (data != null) {
            response.mUsername = data.optString("username", null);
            response.mUid = data.optString("uid", null);
            response.mBduss = data.optString("bduss", null);
            response.mEmail = data.optString("email", null);
            response.mPtoken = data.optString("ptoken", null);
            response.mStoken = data.optString("stoken", null);
            response.mVcodeStr = data.optString("vcodestr", null);
        }
        return response;
    }

    /** URL-encodes name/value pairs; pairs with a null value are left out. */
    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private interface Reader {
        /** Turns the answer's data (null if absent) into the callback's object. */
        Object read(int code, JSONObject data);
    }

    /**
     * Sends the request on a new thread: a POST of form, or a GET when form is null. With a null
     * reader the answer's bytes are handed on as they are.
     */
    private boolean start(final SapiCallBack cb, final String url, final String form, final Reader reader) {
        final Call call = new Call();
        mCall = call;
        new Thread("sapi-request") {
            @Override
            public void run() {
                int code;
                Object obj = null;
                try {
                    byte[] body = call.fetch(url, form);
                    if (body == null) {
                        code = CODE_BAD_ANSWER;
                    } else if (reader == null) {
                        code = 0;
                        obj = body;
                    } else {
                        JSONObject json = new JSONObject(new String(body, "UTF-8"));
                        code = json.optInt("err_code", CODE_BAD_ANSWER);
                        obj = reader.read(code, json.optJSONObject("data"));
                    }
                } catch (IOException e) {
                    code = CODE_NETWORK;
                } catch (JSONException e) {
                    code = CODE_BAD_ANSWER;
                }
                if (!call.cancelled) {
                    cb.onEvent(code, obj);
                }
            }
        }.start();
        return true;
    }

    private static class Call {
        volatile boolean cancelled;
        private volatile HttpURLConnection mConnection;

        /** The body of a 200 answer, or null for any other status. */
        byte[] fetch(String url, String form) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            mConnection = conn;
            if (cancelled) {
                throw new IOException("cancelled");
            }
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (form != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                return bytes.toByteArray();
            } finally {
                conn.disconnect();
            }
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection conn = mConnection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
