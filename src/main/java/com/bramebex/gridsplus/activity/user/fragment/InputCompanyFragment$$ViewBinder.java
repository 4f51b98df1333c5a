/*
 * Wires InputCompanyFragment's views. bind looks up the search field and the join button in the
 * inflated layout, stores them in the fragment's fields, and routes join clicks to the fragment's
 * onClick. unbind nulls both fields so the fragment keeps no views once they are gone.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bramebex.gridsplus.R;

public class InputCompanyFragment$$ViewBinder<T extends InputCompanyFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edt_search_text, "field 'edtSearchText'");
        target.edtSearchText = finder.castView(view, R.id.edt_search_text, "field 'edtSearchText'");
        view = finder.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'onClick'");
        target.btnJoin = finder.castView(view, R.id.btn_join, "field 'btnJoin'");
        // DebouncingOnClickListener collapses rapid repeated taps into one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                ((InputCompanyFragment) target).onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.edtSearchText = null;
        target.btnJoin = null;
    }
}
