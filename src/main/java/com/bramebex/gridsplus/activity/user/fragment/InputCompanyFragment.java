/*
 * Handles a registration step where the user enters a team name or code. Tapping join checks that
 * the text is non-empty and adds it to the fragment's arguments under "searchText". It then passes
 * those arguments to the hosting activity through ResultCallback.onResult. The activity is held
 * only between onAttach and onDetach.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.bramebex.gridsplus.R;

public class InputCompanyFragment extends BaseFragment {

    @Bind(R.id.edt_search_text)
    EditText edtSearchText;
    @Bind(R.id.btn_join)
    Button btnJoin;

    private ResultCallback listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_company;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(
            Context context) {
        super.onAttach(context);
        // The hosting context must implement ResultCallback; otherwise attaching fails with a
        // ClassCastException that carries this message.
        try {
            listener = (ResultCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement OnInputPhoneListener");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static InputCompanyFragment newInstance(Bundle args) {
        InputCompanyFragment fragment = new InputCompanyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @OnClick(R.id.btn_join)
    public void onClick(View view) {
        String searchText = edtSearchText.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            showToast("请输入团队名称或编码");
        }else{
            // Writes into the bundle given to newInstance, so the activity receives the caller's
            // entries plus the search text.
            Bundle bundle = getArguments();
            bundle.putString("searchText",searchText);
            // A click after detach sends nothing, since onDetach has nulled the listener.
            if (listener != null) {
                listener.onResult(3, 3, bundle);
            }
        }
    }

}
