/*
 * Lists employees with a name, an avatar and a checkbox that marks at most one row: the row whose
 * position equals selectedPosition. The checkbox is not clickable, so selection changes come from
 * outside through setSelectedPosition. Rows show the new choice only when getView runs again, for
 * example after notifyDataSetChanged.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Employee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PartnerAdapter extends BaseAdapter {

	private List<Employee> employees;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row is selected; any value outside 0..getCount()-1 has the same effect.
     */
    private int selectedPosition = -1;// 选中的位置

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public PartnerAdapter(Context context,List<Employee> employees) {
        inflater = LayoutInflater.from(context);
        this.employees = employees;
        this.context = context;
    }

    @Override
	public int getCount() {
		return employees.size();
	}

	@Override
	public Object getItem(int position) {
		return employees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        PartnerViewHolder holder = null;

		if (convertView == null) {

			holder = new PartnerViewHolder();
			convertView = inflater.inflate(R.layout.listview_parter_item, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.civ_image);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.chb_member);
			convertView.setTag(holder);

		} else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (PartnerViewHolder) convertView.getTag();
		}
        Employee employee = employees.get(position);


        // Recycled rows keep old text, so an empty user name is replaced by a placeholder rather
        // than left unset.
        if (TextUtils.isEmpty(employee.getUserName())) {
            holder.nameView.setText("暂无姓名");
        } else {
            holder.nameView.setText(employee.getUserName());
        }
        // 设置状态
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Taps fall through to the list row instead of toggling the box, which keeps
        // selectedPosition the only source of the checked state.
        holder.checkBox.setClickable(false);

        // The avatar URL is the portal base with the employee's head image path appended.
        Glide.with(context)
             .load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl())
             .into(holder.avatarView);

        return convertView;
    }

    static class PartnerViewHolder {
        public TextView nameView;
        public CircleImageView avatarView;
        public CheckBox checkBox;
    }
}
