/*
 * Binds the nine views of the reset-password screen into the activity's fields and wires four of
 * them (the clear-account icon, the get-code label, the next button and the image-code picture) to
 * the activity's single onClick handler. bind looks up each id in source through the finder, casts
 * the view to the field's type and assigns it. unbind sets the same nine fields back to null. The
 * activity calls ButterKnife.bind in initView and ButterKnife.unbind in onDestroy, so the fields
 * are non-null only between those two calls.
 */
package com.bramebex.gridsplus.activity.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bramebex.gridsplus.R;

public class ResetPasswordActivity$$ViewBinder<T extends com.bramebex.gridsplus.activity.user.ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.act_account, "field 'actAccount'");
    target.actAccount = finder.castView(view, R.id.act_account, "field 'actAccount'");
    view = finder.findRequiredView(source, R.id.iv_clear_account, "field 'ivClearAccount' and method 'onClick'");
    target.ivClearAccount = finder.castView(view, R.id.iv_clear_account, "field 'ivClearAccount'");
    // Forwards the tapped view to target.onClick, which tells the four views apart by id; the
    // debouncing base class drops repeat taps that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edt_code, "field 'edtCode'");
    target.edtCode = finder.castView(view, R.id.edt_code, "field 'edtCode'");
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edt_img_code, "field 'edtImgCode'");
    target.edtImgCode = finder.castView(view, R.id.edt_img_code, "field 'edtImgCode'");
    view = finder.findRequiredView(source, R.id.iv_img_code, "field 'ivImgCode' and method 'onClick'");
    target.ivImgCode = finder.castView(view, R.id.iv_img_code, "field 'ivImgCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.actAccount = null;
    target.ivClearAccount = null;
    target.edtCode = null;
    target.tvGetCode = null;
    target.edtPassword = null;
    target.edtRePassword = null;
    target.btnNext = null;
    target.edtImgCode = null;
    target.ivImgCode = null;
  }
}
