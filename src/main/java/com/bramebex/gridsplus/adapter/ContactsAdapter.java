/*
 * Backs a contact list where employees are grouped under section titles and the first row of each
 * group shows its title as a header. Row positions are flat, and sectionPositions holds each
 * section's starting row. getEmployee and getView turn a position into a section index by binary
 * search, then into an offset inside that section's group. SectionIndexer is implemented on the
 * same data, so an index can jump straight to a section.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Employee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer
{
    private List<Employee> employees;
    private Context context;
    private LayoutInflater inflater;
    private Map<String,List<Employee>> groupedEmployees;
    private List<String> sectionTitles;
    /**
     * Ascending start rows, one per entry of sectionTitles; the binary search below depends on
     * this order.
     */
    private List<Integer> sectionPositions;

    @Override
    public Object getItem(int position) {
        return getEmployee(position);
    }

    public ContactsAdapter(Context context, List<Employee> employees, Map<String,List<Employee>> groupedEmployees,
                           List<String> sectionTitles,List<Integer> sectionPositions){
        this.inflater=LayoutInflater.from(context);
        this.employees=employees;
        this.groupedEmployees=groupedEmployees;
        this.sectionTitles=sectionTitles;
        this.sectionPositions=sectionPositions;
        this.context=context;
    }

    @Override
    public int getCount() {
        // The count comes from the flat list, but rows are read from groupedEmployees, so the
        // groups together must hold exactly employees.size() entries in section order.
        return employees.size();
    }

    public Employee getEmployee(int i)
    {
        int sectionIndex = getSectionForPosition(i);
        // Offset inside the section: with starts [0,3,7], position 5 gives section 1 and offset 2.
        int employeeIndex = i - getPositionForSection(sectionIndex);
        return groupedEmployees.get(sectionTitles.get(sectionIndex)).get(employeeIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = getSectionForPosition(position);

        // A recycled row is reused when offered; its views are looked up again below because no
        // holder is kept.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.listview_contacts_item, null);
        }

        TextView tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
        CircleImageView civ_image = (CircleImageView) convertView.findViewById(R.id.civ_image);

        // Only the first row of a section shows the header, and the else branch hides it so a
        // recycled header row does not carry it over.
        if(getPositionForSection(sectionIndex) == position){
            tv_group_title.setVisibility(View.VISIBLE);
            tv_group_title.setText(sectionTitles.get(sectionIndex));
        }
        else
        {
            tv_group_title.setVisibility(View.GONE);
        }

        Employee employee = groupedEmployees.get(sectionTitles.get(sectionIndex)).get(position-getPositionForSection(sectionIndex));
        if (TextUtils.isEmpty(employee.getUserName())){
            tv_name.setText("暂无姓名");
        }else {
            tv_name.setText(employee.getUserName());
        }

        if (TextUtils.isEmpty(employee.getPosition())){
            tv_detail.setText("暂无职位");
        }else {
            tv_detail.setText(employee.getPosition());
        }

        // The avatar path is relative to the portal base URL.
        Glide.with(context).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl()).into(civ_image);


        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionPositions.size())
            return -1;

        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount())
            return -1;

        // The boxed Integers are compared by value. A miss returns -(insertion point)-1: for
        // starts [0,3,7] and position 5 that is -3, and -(-3)-2 = 1, the last section starting at
        // or before 5. An exact hit such as 3 returns its own index, 1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }
}
