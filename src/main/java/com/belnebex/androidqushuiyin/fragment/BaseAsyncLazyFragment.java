/*
 * Base fragment that creates its SealHttpAction on attach, inflates its layout and defers the
 * first data load until resume. The dataLoaded flag gates initData. The flag is reset whenever a
 * new view is created, so initData runs again after the view is rebuilt, but not on every resume.
 */
package com.belnebex.androidqushuiyin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belnebex.androidqushuiyin.util.network.AsyncRequest;
import com.belnebex.androidqushuiyin.util.network.SealHttpAction;

/**
 * Inflates getLayoutId(), runs initView() once the view exists and initData() the first time the
 * fragment is resumed. Requests run as in BaseActivity.
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements AsyncRequest.OnDataListener {
    protected Context mContext;
    protected SealHttpAction action;
    private View rootView;
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // mContext and action exist from onAttach onward, so initView and initData can use them,
        // but they are null before attach.
        action = new SealHttpAction(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is reset here, so a view rebuilt after returning from the back stack reloads
        // its data on the next resume.
        dataLoaded = false;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            initData();
        }
    }

    protected View findView(int id) {
        // findView works only after onCreateView has run. Before that, rootView is null.
        return rootView.findViewById(id);
    }

    public void request(int requestCode) {
        AsyncRequest.request(requestCode, this);
    }
}
