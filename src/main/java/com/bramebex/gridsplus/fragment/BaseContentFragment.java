/*
 * Abstract base whose onCreateView inflates the subclass's layout without attaching it, then calls
 * initViews with the new view and then initData before returning it. A fresh view is inflated on
 * every call. onAttach casts the host activity to BaseActivity and getBaseActivity exposes it, so
 * the host must be a BaseActivity.
 */
package com.bramebex.gridsplus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramebex.gridsplus.activity.BaseActivity;

public abstract class BaseContentFragment extends Fragment {

    protected BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view, savedInstanceState);
        initData();
        return view;
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract int getLayoutId();

}
