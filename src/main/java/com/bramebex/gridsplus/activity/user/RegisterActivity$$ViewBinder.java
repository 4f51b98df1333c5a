/*
 * Binds the registration screen's fragment container into the target's flContent field and clears
 * it again in unbind.
 */
package com.bramebex.gridsplus.activity.user;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bramebex.gridsplus.R;

public class RegisterActivity$$ViewBinder<T extends com.bramebex.gridsplus.activity.user.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_content, "field 'flContent'");
    target.flContent = finder.castView(view, R.id.fl_content, "field 'flContent'");
  }

  @Override public void unbind(T target) {
    target.flContent = null;
  }
}
