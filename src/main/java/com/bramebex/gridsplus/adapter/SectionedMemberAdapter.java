/*
 * Feeds a sectioned ListView of employees with a pinned header and single selection. Positions map
 * to sections through the ascending start positions in sectionPositions. Each row's employee is
 * taken from the group list stored under that section's title, at the offset within the section.
 * The row checkbox only mirrors selectedPosition, which callers change through
 * setSelectedPosition. As an OnScrollListener it passes the first visible row to a
 * PinnedHeaderListView, which then asks getPinnedHeaderState and configurePinnedHeader how to draw
 * the header.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.view.PinnedHeaderListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SectionedMemberAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter{

	private LayoutInflater inflater;
	private List<Employee> employees;
	private Map<String, List<Employee>> groupedEmployees;
	private List<String> sectionTitles;
	private List<Integer> sectionPositions;
    private Context context;
    /**
     * Flat list position of the selected row, or -1 for none; the setter does not redraw, so rows
     * pick up a change only on their next getView.
     */
    private int selectedPosition = -1;// 选中的位置

    public Employee getEmployee(int position) {
        int section = getSectionForPosition(position);
        // With sectionPositions [0, 4], position 6 falls in section 1 and reads index 2 of that
        // section's list.
        return groupedEmployees.get(sectionTitles.get(section)).get(
                position - getPositionForSection(section));
    }

	public SectionedMemberAdapter(Context context, List<Employee> employees, Map<String, List<Employee>> groupedEmployees,
			List<String> sectionTitles, List<Integer> sectionPositions) {
		inflater = LayoutInflater.from(context);
		this.employees = employees;
		this.groupedEmployees = groupedEmployees;
		this.sectionTitles = sectionTitles;
		this.sectionPositions = sectionPositions;
        this.context = context;
	}

	@Override
	public int getCount() {
		return employees.size();
	}

	@Override
	public Object getItem(int position) {
        return getEmployee(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionedMemberViewHolder holder = null;

		int section = getSectionForPosition(position);

		if (convertView == null) {

			holder = new SectionedMemberViewHolder();
			convertView = inflater.inflate(R.layout.listview_merbers_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.avatarView = (CircleImageView)convertView.findViewById(R.id.civ_image);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.chb_member);
			convertView.setTag(holder);

		} else {
			holder = (SectionedMemberViewHolder) convertView.getTag();
		}

		// Only a section's first row shows the inline title; other rows hide it because the view
		// may have been recycled from a first row.
		if (getPositionForSection(section) == position) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(sectionTitles.get(section));
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		
		// Same lookup as getEmployee, reusing the section already computed above.
		Employee employee = groupedEmployees.get(sectionTitles.get(section)).get(position - getPositionForSection(section));

        if (TextUtils.isEmpty(employee.getUserName())){
            holder.nameView.setText("暂无姓名");
        }else {
            holder.nameView.setText(employee.getUserName());
        }
        if (TextUtils.isEmpty(employee.getPosition())){
            holder.detailView.setText("暂无职位");
        }else {
            holder.detailView.setText(employee.getPosition());
        }

        // The checkbox ignores taps, so it reflects only selectedPosition; each row sets it
        // explicitly because recycled views keep the old state.
        holder.checkBox.setClickable(false);
        // 设置状态
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        Glide.with(context)
             .load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl())
             .into(holder.avatarView);
        return convertView;
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView){
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

	}
    static class SectionedMemberViewHolder {
		public TextView titleView;
		public TextView nameView;
        public TextView detailView;
		public CircleImageView avatarView;
        public CheckBox checkBox;
	}
	@Override
    public int getPinnedHeaderState(int position) {
        // 0: position out of range, 1: inside a section, 2: last row of a section
        int viewType = 0;
        if (position < 0 || position >= getCount()) {
            return viewType;
        }

        // Returns 2 on the row just before the next section starts and 1 elsewhere. In the last
        // section getPositionForSection gives -1, so it returns 1 there. With sectionPositions [0,
        // 4], position 3 gives 2 and position 5 gives 1.
        final int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
        	viewType = 2;
        }else {
        	viewType = 1;
		}
    
        return viewType ;
    }
	@Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        final int section = getSectionForPosition(position);
        // An out-of-range position gives section -1, and indexing getSections with it throws.
        final String title = (String) getSections()[section];
        ((TextView) view.findViewById(R.id.tv_group_title)).setText(title);
    }

	@Override
	public Object[] getSections() {
		return sectionTitles.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		 // Gives -1 for indexes outside the list, including one past the last section.
		 if (sectionIndex < 0 || sectionIndex >= sectionPositions.size()) {
	            return -1;
	        }
	        return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
            return -1;
        }

        // sectionPositions must be sorted ascending with 0 first. On a miss binarySearch returns
        // -(insertion point) - 1, so -index - 2 is the preceding section. For [0, 4] and position
        // 6 it returns -3, giving section 1; an exact hit such as position 4 returns 1 directly.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
	}

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
