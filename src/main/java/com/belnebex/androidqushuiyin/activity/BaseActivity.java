/*
 * Base screen that creates its SealHttpAction in onCreate and acts as its own
 * AsyncRequest.OnDataListener. A subclass must call super.onCreate before it uses action, then
 * overrides doInBackground, onSuccess or onFailure and starts work with request.
 */
package com.belnebex.androidqushuiyin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belnebex.androidqushuiyin.util.network.AsyncRequest;
import com.belnebex.androidqushuiyin.util.network.SealHttpAction;

public class BaseActivity extends Activity implements AsyncRequest.OnDataListener {

    protected SealHttpAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new SealHttpAction(this);
    }

    //发起请求：doInBackground 在子线程执行，结果回到主线程
    public void request(int requestCode) {
        AsyncRequest.request(requestCode, this);
    }
}
