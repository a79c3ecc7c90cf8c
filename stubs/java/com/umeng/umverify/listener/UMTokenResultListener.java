// Stand-in for UMVerify one-key login (not served here): only the members this app calls.
package com.umeng.umverify.listener;

/** Receives the JSON answer of UMVerifyHelper.getLoginToken on the main thread. */
public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
