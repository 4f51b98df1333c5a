/*
 * Collects a nickname and a password typed twice, checks them, and writes them into the
 * RegisterForm found under "data" in the arguments. A passing form is wrapped in a new bundle
 * under the same key and sent to the hosting activity through ResultCallback.onResult. The
 * activity is held only between onAttach and onDetach.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.user.model.RegisterForm;

/*
 * 填写用户信息
 */
public class InputFormFragment extends BaseFragment {

    @Bind(R.id.act_account)
    EditText actAccount;
    @Bind(R.id.iv_clear_account)
    ImageView ivClearAccount;
    @Bind(R.id.edt_password)
    EditText edtPassword;
    @Bind(R.id.edt_re_password)
    EditText edtRePassword;
    @Bind(R.id.btn_next)
    Button btnNext;

    private ResultCallback listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a context that is not a ResultCallback throws ClassCastException.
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

    /**
     * args must hold the RegisterForm under "data" before the next button is used.
     */
    public static InputFormFragment newInstance(Bundle args) {
        InputFormFragment fragment = new InputFormFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_form;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Makes the nickname field focusable and gives it focus as soon as the views exist, so
        // typing starts there.
        actAccount.setFocusable(true);
        actAccount.setFocusableInTouchMode(true);
        actAccount.requestFocus();
    }


    @Override
    protected void initData() {
    }

    @OnClick({R.id.iv_clear_account, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                String nickname = actAccount.getText().toString();
                String password = edtPassword.getText().toString();
                String rePassword = edtRePassword.getText().toString();
                // Checks run in order and only the first failure is toasted: empty fields first,
                // then lengths, then equality.
                if (TextUtils.isEmpty(nickname)) {
                    showToast("昵称输入不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("密码输入不能为空");
                } else if (TextUtils.isEmpty(rePassword)) {
                    showToast("重复密码输入不能为空");
                } else if (password.length() < 6 || password.length() > 18) {
                    showToast("密码长度应为6-18位");
                } else if (rePassword.length() < 6 || rePassword.length() > 18) {
                    showToast("重复密码长度应为6-18位");
                } else if (!rePassword.equals(password)) {
                    showToast("2次密码输入不一致");
                } else {
                    // The form is changed in place, so the arguments bundle also holds the new
                    // values.
                    RegisterForm form = (RegisterForm) getArguments().getSerializable("data");
                    form.setNickname(nickname);
                    form.setPassword(password);
                    form.setRePassword(rePassword);
                    Bundle data = new Bundle();
                    data.putSerializable("data", form);

                    // Nothing is sent while detached, because listener is null then.
                    if (listener != null) {
                        listener.onResult(3, 2, data);
                    }
                }
                break;

        }
    }

}
