/*
 * Binds each Company2 to one list row through BaseQuickAdapter, whose convert hook hands every
 * row's holder and item to bindItem. When the name is empty, the name label shows a fixed
 * placeholder text instead.
 */
package com.bramebex.gridsplus.activity.user.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.user.model.Company2;
import com.bramebex.gridsplus.utils.StringUtils;

import java.util.List;

public class CompanyListAdapter extends BaseQuickAdapter<Company2> {

    @Override
    protected void convert(BaseViewHolder helper, Company2 item) {
        // bindItem is protected, so a subclass can override how a row is filled without touching
        // convert.
        bindItem(helper, item);
    }


    public  CompanyListAdapter(int layoutResId, List<Company2> data) {
        super(layoutResId, data);
    }

    /**
     * Every branch sets the label, so a reused row never shows the name of an earlier item.
     */
    protected void bindItem(BaseViewHolder helper, Company2 item) {
        if(!StringUtils.isEmpty(item.getName())){
            helper.setText(R.id.tv_name,item.getName());
        }else{
            helper.setText(R.id.tv_name,"未知企业");
        }

        // An empty tenant id empties the label, which a recycled row may still have filled.
        if(!StringUtils.isEmpty(item.getTenantId())){
            helper.setText(R.id.tv_tenant_id, item.getTenantId());
        }else{
            helper.setText(R.id.tv_tenant_id, "");
        }
    }
}
