/*
 * Wires InputFormFragment's views. bind finds the nickname field, the clear icon, both password
 * fields and the next button, and stores each in the fragment. Clicks on the clear icon and the
 * next button go to the same onClick, which tells them apart by view id.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bramebex.gridsplus.R;

public class InputFormFragment$$ViewBinder<T extends InputFormFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails binding when the id is absent from the bound layout, so every id
        // looked up below must exist there.
        view = finder.findRequiredView(source, R.id.act_account, "field 'actAccount'");
        target.actAccount = finder.castView(view, R.id.act_account, "field 'actAccount'");
        view = finder.findRequiredView(source, R.id.iv_clear_account, "field 'ivClearAccount' and method 'onClick'");
        target.ivClearAccount = finder.castView(view, R.id.iv_clear_account, "field 'ivClearAccount'");
        // The listener casts target back to InputFormFragment and passes along the tapped view, so
        // onClick's switch decides what happens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputFormFragment) target).onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword'");
        target.edtPassword = finder.castView(view, R.id.edt_password, "field 'edtPassword'");
        view = finder.findRequiredView(source, R.id.edt_re_password, "field 'edtRePassword'");
        target.edtRePassword = finder.castView(view, R.id.edt_re_password, "field 'edtRePassword'");
        view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
        target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputFormFragment) target).onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.actAccount = null;
        target.ivClearAccount = null;
        target.edtPassword = null;
        target.edtRePassword = null;
        target.btnNext = null;
    }
}
