/*
 * Binds the join-company screen's five views from a source into the target's fields and routes
 * taps on the cancel text and the next button to the target's onClick. unbind clears the same
 * fields so the activity holds no views after it is torn down.
 */
package com.bramebex.gridsplus.activity.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bramebex.gridsplus.R;

public class JoinCompanyActivity$$ViewBinder<T extends com.bramebex.gridsplus.activity.user.JoinCompanyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the id is missing from the layout, binding stops with an error
    // that quotes the description string.
    view = finder.findRequiredView(source, R.id.edt_search, "field 'edtSearch'");
    target.edtSearch = finder.castView(view, R.id.edt_search, "field 'edtSearch'");
    view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch'");
    target.llSearch = finder.castView(view, R.id.ll_search, "field 'llSearch'");
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
    // The debouncing listener drops a rapid second tap, so one tap on cancel or next calls onClick
    // once. Both listeners pass the tapped view on, and onClick tells them apart by its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * unbind clears exactly the fields set in bind. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.edtSearch = null;
    target.llSearch = null;
    target.tvCancel = null;
    target.recyclerView = null;
    target.btnNext = null;
  }
}
