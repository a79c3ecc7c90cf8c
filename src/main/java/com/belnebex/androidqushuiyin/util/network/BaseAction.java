/*
 * Gives each subclass its own HttpManager, built from the Context passed to the constructor.
 */
package com.belnebex.androidqushuiyin.util.network;

import android.content.Context;

import com.belnebex.androidqushuiyin.util.network.http.HttpManager;

/**
 * 网络请求基类，子类通过 httpManager 发请求
 */
public class BaseAction {

    protected HttpManager httpManager;

    public BaseAction(Context context) {
        this.httpManager = new HttpManager(context);
    }
}
