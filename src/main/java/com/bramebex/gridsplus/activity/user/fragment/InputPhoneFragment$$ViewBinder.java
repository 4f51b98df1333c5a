/*
 * Wires InputPhoneFragment's views. bind finds the phone field, clear icon, captcha image, code
 * and image-code fields, get-code label, next button and protocol label in the inflated layout. It
 * casts each view to its field type and stores it on the fragment. Five of them get a debounced
 * listener: the clear icon, captcha image, get-code label, next button and protocol label. Each
 * forwards the click to the fragment's single onClick, which dispatches on view id.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bramebex.gridsplus.R;

public class InputPhoneFragment$$ViewBinder<T extends InputPhoneFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails binding when the id is not in the bound layout, so every id below
        // must exist there.
        view = finder.findRequiredView(source, R.id.act_account, "field 'actAccount'");
        target.actAccount = finder.castView(view, R.id.act_account, "field 'actAccount'");
        view = finder.findRequiredView(source, R.id.iv_clear_account, "field 'ivClearAccount' and method 'onClick'");
        target.ivClearAccount = finder.castView(view, R.id.iv_clear_account, "field 'ivClearAccount'");
        // Each listener casts target back to InputPhoneFragment and calls onClick with the tapped
        // view, so a new click target needs a matching case in that switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputPhoneFragment) target).onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_img_code, "field 'ivImgCode' and method 'onClick'");
        target.ivImgCode = finder.castView(view, R.id.iv_img_code, "field 'ivImgCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputPhoneFragment) target).onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.edt_code, "field 'edtCode'");
        target.edtCode = finder.castView(view, R.id.edt_code, "field 'edtCode'");
        view = finder.findRequiredView(source, R.id.edt_img_code, "field 'edtImgCode'");
        target.edtImgCode = finder.castView(view, R.id.edt_img_code, "field 'edtImgCode'");
        view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
        target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputPhoneFragment) target).onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
        target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputPhoneFragment) target).onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onClick'");
        target.tvProtocol = finder.castView(view, R.id.tv_protocol, "field 'tvProtocol'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputPhoneFragment) target).onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls all eight fields; after this any code touching them must first check that the view
        // still exists.
        target.actAccount = null;
        target.ivClearAccount = null;
        target.ivImgCode = null;
        target.edtCode = null;
        target.edtImgCode = null;
        target.tvGetCode = null;
        target.btnNext = null;
        target.tvProtocol = null;
    }
}
