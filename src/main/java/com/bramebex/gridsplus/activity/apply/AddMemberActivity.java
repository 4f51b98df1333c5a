/*
 * Lets the user pick one employee from the contact list, which is grouped by letter, and hands
 * that employee back to the caller. The list data is read from the shared MainActivity instance
 * rather than loaded here: the flat list of employees, the section letters, the per-letter groups
 * and the offsets. That instance must already hold it. Tapping a row toggles the adapter's single
 * selected position, and the letter bar jumps the list. The toolbar's right text confirms: it maps
 * the selected position back to an employee and finishes with result code 1 and the employee under
 * "object". Back finishes with code -1.
 */
package com.bramebex.gridsplus.activity.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.SectionedMemberAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.view.BladeView;
import com.bramebex.gridsplus.view.PinnedHeaderListView;

import java.util.List;
import java.util.Map;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener {

    private PinnedHeaderListView listView;
    private BladeView indexBar;//右侧字调条
    private TextView rightText;

    /**
     * 数据源，员工信息
     */
    private List<Employee> employees;

    /**
     * 数据源，字母列表
     */
    private List<String> sectionTitles;

    /**
     * 数据源，分组的员工信息
     */
    private Map<String, List<Employee>> sectionEmployees;

    /**
     * 数据源，每个字母在列表中的第一个位置
     */
    private List<Integer> sectionPositions;

    /**
     * 每个字母在列表中第一次出现的位置
     */
    private Map<String, Integer> letterPositions;
    private SectionedMemberAdapter adapter;
    private String projectId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        initToolbar();
        rightText = (TextView) findViewById(R.id.toolbar_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        toolbarLeftImage.setOnClickListener(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);

        listView = (PinnedHeaderListView) findViewById(R.id.hlv_contacts);
        indexBar = (BladeView) findViewById(R.id.bv_contacts);
        indexBar.setOnItemClickListener(new BladeView.OnLetterSelectedListener() {

            @Override
            public void onItemClick(String letter) {
                // Letters on the bar that have no employees have no entry in letterPositions. The
                // null check keeps a tap on them from moving the list or unboxing null.
                if (letterPositions.get(letter) != null) {
                    listView.setSelection(letterPositions.get(letter));
                }
            }
        });
    }


    @Override
    protected void initData() {
        toolbarTitle.setText("选择负责人");
        projectId = getIntent().getStringExtra("projectId");
        // All five collections come from the same MainActivity instance, so the offsets in
        // sectionPositions and letterPositions line up with the groups the adapter below is built
        // from.
        employees = MainActivity.instance.getEmployees();
        sectionTitles = MainActivity.instance.getIndexKeys();
        sectionEmployees = MainActivity.instance.getGroupedEmployees();
        sectionPositions = MainActivity.instance.getIndexOffsets();
        letterPositions = MainActivity.instance.getIndexPositions();

        adapter = new SectionedMemberAdapter(this, employees, sectionEmployees, sectionTitles, sectionPositions);
        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Single selection: tapping the selected row again clears it to -1, which onClick
                // treats as nothing chosen, and tapping another row moves the selection there.
                // notifyDataSetChanged makes the rows rebind against the new selected position.
                if (position == adapter.getSelectedPosition()) {
                    adapter.setSelectedPosition(-1);
                } else {
                    adapter.setSelectedPosition(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left_image) {
            onBackPressed();
        }
        if (v.getId() == R.id.toolbar_right_text) {
            // -1 means no row is selected, so a toast is shown and the activity stays open.
            if(adapter.getSelectedPosition()==-1){
                Toast.makeText(this,"你还没选择任何成员",Toast.LENGTH_SHORT).show();
                return;
            }
            // Turns the flat list position into a section and an offset inside it. If the selected
            // position is 4 and its section starts at 3, the employee is index 1 of that section's
            // group in sectionEmployees.
            int section=adapter.getSectionForPosition(adapter.getSelectedPosition());
            int position=adapter.getSelectedPosition()-adapter.getPositionForSection(section);
            Employee item=sectionEmployees.get(sectionTitles.get(section)).get(position);
            LogUtils.logError("item:"+item.getUserName());
            Intent intent = new Intent();
            intent.putExtra("object", item);
            // Result code 1 with the employee marks a real choice.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with code -1 and no extras, so the caller can tell a cancel apart
        // from the code-1 result sent by onClick.
        Intent intent = new Intent();
        setResult(-1, intent);
        finish();
    }
}
