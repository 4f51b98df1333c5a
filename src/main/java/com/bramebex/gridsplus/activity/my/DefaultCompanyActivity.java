package com.bramebex.gridsplus.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which of my companies the app opens in: the "loginCompanyId" preference.
 */
public class DefaultCompanyActivity extends BaseActivity {

    private ListView companyList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_company;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        companyList = (ListView) findViewById(R.id.lv_company);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("设置默认公司");
        final List<Company> companies = MainActivity.instance.getCompanies();
        String defaultId = (String) PrefsUtils.getValue(this, "loginCompanyId", "");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            names.add(companies.get(i).getTenantName());
        }
        companyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < companies.size(); i++) {
            if (companies.get(i).getTenantId().equals(defaultId)) {
                companyList.setItemChecked(i, true);
            }
        }
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefsUtils.saveValue(DefaultCompanyActivity.this, "loginCompanyId", companies.get(position).getTenantId());
                Toast.makeText(DefaultCompanyActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
