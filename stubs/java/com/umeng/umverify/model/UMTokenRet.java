// Stand-in for UMVerify one-key login (not served here): only the members this app calls.
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Parsed token answer: code, msg and (on success) token. */
public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    public static UMTokenRet fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            UMTokenRet ret = new UMTokenRet();
            ret.code = obj.optString("code");
            ret.msg = obj.optString("msg");
            ret.token = obj.optString("token");
            return ret;
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("Not a token answer: " + json, e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
