/*
 * Feeds a sectioned ListView of employees with a checkbox on each row and a pinned section header.
 * The flat employee count sizes the list. Each row's employee is found by mapping its position to
 * a section through sectionPositions, then indexing the group list stored under that section's
 * title. Checked and disabled states are lists indexed by flat position. Clicks write into the
 * caller-owned checkedStates, which getCheckedStates hands back. As an OnScrollListener it tells a
 * PinnedHeaderListView which row is first visible, and that view then calls getPinnedHeaderState
 * and configurePinnedHeader to draw the header.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CheckableMemberAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

	@Override
	public Object getItem(int position) {

		return getEmployee(position);
	}

	private LayoutInflater inflater;
	private List<Employee> employees;
	private Map<String, List<Employee>> groupedEmployees;
	private List<String> sectionTitles;
	private List<Integer> sectionPositions;
	private Context context;
	/**
	 * One entry per flat position, shared with the caller; it must hold at least getCount()
	 * entries, since getView reads it by position.
	 */
	private List<Boolean> checkedStates;
    private ArrayList<Employee> selectedEmployees;
    /**
     * Starts as a copy of the initial checkedStates, so rows checked at construction are disabled;
     * getView also sets an entry true once it sees the row's employee in selectedEmployees, and
     * nothing here sets an entry back to false.
     */
    private List<Boolean> disabledStates;

	public CheckableMemberAdapter(Context context,
                                  List<Employee> employees,
                                  Map<String, List<Employee>> groupedEmployees,
                                  List<String> sectionTitles,
                                  List<Integer> sectionPositions,
                                  List<Boolean> checkedStates, ArrayList<Employee> selectedEmployees) {
		inflater = LayoutInflater.from(context);
		this.employees = employees;
		this.groupedEmployees = groupedEmployees;
		this.sectionTitles = sectionTitles;
		this.sectionPositions = sectionPositions;
		this.context = context;
		this.checkedStates = checkedStates;
        this.selectedEmployees = selectedEmployees;
        this.disabledStates=new ArrayList<Boolean>(checkedStates);
	}
    
    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
	public int getCount() {
		return employees.size();
	}

	public Employee getEmployee(int position) {
		int section = getSectionForPosition(position);
		// The offset within the section is position minus the section's first position: with
		// sectionPositions [0, 3, 7], position 5 is section 1 and reads index 2 of that section's
		// list. Each group list must be in the same order as the flat positions.
		return groupedEmployees.get(sectionTitles.get(section)).get(position - getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        Log.v("pos",""+position);
		CheckableMemberViewHolder holder = null;

		int section = getSectionForPosition(position);

		if (convertView == null) {

			holder = new CheckableMemberViewHolder();
			convertView = inflater.inflate(R.layout.listview_merbers_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chb_member);
			convertView.setTag(holder);

		} else {
			holder = (CheckableMemberViewHolder) convertView.getTag();
		}

		// Only the first row of a section shows the inline title; views are recycled, so every
		// other row must hide it explicitly.
		if (getPositionForSection(section) == position) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(sectionTitles.get(section));
		} else {
			holder.titleView.setVisibility(View.GONE);
		}

		Employee employee = groupedEmployees.get(sectionTitles.get(section)).get(position - getPositionForSection(section));

        // Recycled rows keep old text, so each branch sets a value, using a placeholder when the
        // field is empty.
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
        // Membership is decided by Employee's equals; once marked here, the row stays disabled on
        // every later bind.
        if (selectedEmployees.contains(employee)){
            disabledStates.set(position,true);
        }
        if (disabledStates.get(position)){
            holder.checkBox.setEnabled(false);
        }else {
            holder.checkBox.setEnabled(true);
        }
        if (checkedStates.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The listener is replaced on every bind, so a recycled checkbox writes to the position it
        // now shows; it records the state after the click has toggled it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox= (CheckBox) v;
                checkedStates.set(position,checkBox.isChecked());
            }
        });
        // The avatar URL is the portal base followed by the employee's head image path.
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
        // Only a PinnedHeaderListView has a header to reposition; the first visible row decides
        // which section header it shows.
        if (view instanceof PinnedHeaderListView){
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

	}
    static class CheckableMemberViewHolder {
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

        // With sectionPositions [0, 3, 7], position 2 is the row before section 1 starts, so it
        // returns 2. Position 8 is in the last section, where getPositionForSection(3) is -1, so
        // it returns 1.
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
        // position must be in range: getSectionForPosition returns -1 otherwise, and indexing the
        // array with it would throw.
        final String title = (String) getSections()[section];
        ((TextView) view.findViewById(R.id.tv_group_title)).setText(title);
    }

	@Override
	public Object[] getSections() {
		return sectionTitles.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		 // Out-of-range indexes give -1, which getPinnedHeaderState uses to recognise the last
		 // section.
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

        // sectionPositions must be ascending and start at 0. A miss yields -(insertion point) - 1,
        // so -index - 2 is the insertion point minus one, the section whose start precedes
        // position. For [0, 3, 7] and position 5, binarySearch returns -3 and the result is 1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
	}

}
