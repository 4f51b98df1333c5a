/*
 * Shows the contact list held by MainActivity.instance in a ListView, with a header of shortcut
 * rows, a footer with the contact count, and a letter index bar that jumps to a group. initViews
 * builds the header, footer and click wiring. initData then creates the adapter from the shared
 * employee list, grouped map, index keys and offsets, and calls stop() to fill the footer. Because
 * the header takes ListView row 0, positions differ by one between the ListView and the grouped
 * data. Tapping a contact opens ContactsDetailActivity with that Employee, and header rows open
 * the department, group or custom service screens.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.ContactsCustomServiceActivity;
import com.bramebex.gridsplus.activity.ContactsDetailActivity;
import com.bramebex.gridsplus.activity.DepartmentActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.chat.GroupDetailActivity;
import com.bramebex.gridsplus.adapter.ContactsAdapter;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.lifecycle.Lifecycle;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.view.BladeView;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactsFragment extends BaseContentFragment implements View.OnClickListener, Lifecycle {

    private View headerView;

    private TextView tipText;

    private CircleImageView avatarImage;

    private TextView nameText;

    private TextView detailText;

    private BladeView bladeView;

    private ListView listView;

    private ContactsAdapter adapter;

    private View departmentLayout;

    private View groupLayout;

    private View customerLayout;

    private View customServiceLayout;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        headerView = getBaseActivity().getLayoutInflater().inflate(R.layout.listview_contacts_header, null);
        departmentLayout = headerView.findViewById(R.id.rl_department);

        groupLayout = headerView.findViewById(R.id.rl_group);
        customerLayout = headerView.findViewById(R.id.rl_customer);
        customServiceLayout = headerView.findViewById(R.id.rl_custom_service);

        avatarImage = (CircleImageView) headerView.findViewById(R.id.civ_image);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        detailText = (TextView) headerView.findViewById(R.id.tv_detail);

        View footerView = getBaseActivity().getLayoutInflater().inflate(R.layout.listview_contacts_footer, null);
        tipText = (TextView) footerView.findViewById(R.id.tv_contacts_count);

        listView = (ListView) view.findViewById(R.id.hlv_contacts);
        // Header and footer are added as non-selectable, so the item click listener set in
        // initData never fires for them. They are added here, before initData calls setAdapter.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        bladeView = (BladeView) view.findViewById(R.id.bv_contacts);
        bladeView.setOnItemClickListener(new BladeView.OnLetterSelectedListener() {
            @Override
            public void onItemClick(String s) {
                // getIndexPositions maps an index letter to the adapter position of its group's
                // first row, and a letter with no entry is ignored. The +1 skips the header: a
                // stored position 12 selects ListView row 13.
                if (MainActivity.instance.getIndexPositions().get(s) != null) {
                    LogUtils.logError("pos:" + MainActivity.instance.getIndexPositions().get(s));
                    listView.setSelection(MainActivity.instance.getIndexPositions().get(s) + 1);
                }
            }
        });
        departmentLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        customServiceLayout.setOnClickListener(this);

        // The header's name and detail lines are fixed strings for the custom service entry, and
        // avatarImage is left as the layout defines it.
        nameText.setText("客服");
        detailText.setText("示例+客服中心");
    }

    @Override
    protected void initData() {
        // The adapter is built from MainActivity's collections, and stop() later calls
        // notifyDataSetChanged so it redraws from them.
        adapter = new ContactsAdapter(getBaseActivity(),
                MainActivity.instance.getEmployees(),
                MainActivity.instance.getGroupedEmployees(),
                MainActivity.instance.getIndexKeys(),
                MainActivity.instance.getIndexOffsets());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头
                position = position - 1;
                // Maps a flat position to a group. section picks the key in getIndexKeys, and
                // subtracting that section's first position gives the index inside the group's
                // list. For example, if section 1 starts at position 4, a tap on ListView row 7
                // gives position 6 and the group's employee at index 2.
                int section = adapter.getSectionForPosition(position);
                Employee employee = MainActivity.instance.getGroupedEmployees().get(MainActivity.instance.getIndexKeys().get(section)).
                        get(position - adapter.getPositionForSection(section));
                Intent intent = new Intent(getBaseActivity(), ContactsDetailActivity.class);
                intent.putExtra("employee", employee);
                startActivity(intent);
            }
        });
        stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    /**
     * Only a false argument shows the load-failure toast; true does nothing.
     */
    private void showLoadError(boolean state) {
        if (!state) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void start() {
        // start() always reports a load failure through the toast.
        showLoadError(false);
    }

    @Override
    public void stop() {
        // An empty employee list leaves the footer text and adapter untouched. Before the view
        // exists (a load that ends while the tab is still being added) there is nothing to update:
        // initData calls stop() once the adapter is set.
        if (adapter != null && MainActivity.instance.getEmployees().size() != 0) {
            tipText.setText(MainActivity.instance.getEmployees().size() + "位联系人");
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked header row's id; ids without a case fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.rl_department:
                Intent intent = new Intent(getBaseActivity(), DepartmentActivity.class);
                intent.putExtra("title", "部门");
                startActivity(intent);
                break;
            case R.id.rl_group:
                GroupDetailActivity.start(getActivity());
                break;
            case R.id.rl_custom_service:
                startActivity(new Intent(getBaseActivity(), ContactsCustomServiceActivity.class));

                break;
            default:
                break;
        }

    }
}
