/*
 * Abstract base for fragments that inflate a layout chosen by the subclass, bind its views with
 * ButterKnife, and then call initViews and initData in that order from onCreateView. onAttach
 * casts the host to BaseActivity, so the host must be one. The inflated view is kept in a field
 * and detached from its parent when the view is destroyed, so a later onCreateView reuses it
 * instead of inflating again. Progress dialogs and toasts use the context captured in
 * onCreateView, so they need that call to have run first.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bramebex.gridsplus.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

	protected BaseActivity activity;
	protected View view;
	protected Context context;
	protected ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(getLayoutId(), container, false);
		}
		context = getActivity() ;
		ButterKnife.bind(this, view);
		initViews(view, savedInstanceState);
		initData();
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (BaseActivity) context;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void showDefaultProgress() {
		showProgress("");
	}

	public void showProgress(String message) {
		showCancelableProgress(message, true);
	}

	public void showCancelableProgress(String message, boolean cancelable) {
		// Each call creates a new dialog and replaces the reference, so dismissProgress closes
		// only the most recent one.
		progressDialog = ProgressDialog.show(context, "", message);
		progressDialog.setCancelable(cancelable);
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View view, Bundle savedInstanceState);

	protected abstract void initData();
}
