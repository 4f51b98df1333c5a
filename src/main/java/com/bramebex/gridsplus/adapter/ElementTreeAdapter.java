/*
 * Shows a collapsible tree as a flat list. elements holds the rows currently visible, in display
 * order, while allElements holds every node. Each row is indented by its level and shows an open
 * or closed icon when the node has children. Tapping the icon edits the visible list in place,
 * removing a node's deeper descendants or inserting its direct children. It then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.bramebex.gridsplus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementTreeAdapter extends BaseAdapter {
	private List<Element> elements;

	private List<Element> allElements;

	/**
	 * Pixels of left padding per tree level; getView applies (level + 1) times this, e.g. 50 at
	 * level 0 and 150 at level 2.
	 */
	private int indentPerLevel;

	private LayoutInflater inflater;

	public ElementTreeAdapter(List<Element> elements, List<Element> allElements, LayoutInflater
			inflater) {
		this.elements = elements;
		this.allElements = allElements;
		this.inflater = inflater;
		indentPerLevel = 50;
	}
	
	public List<Element> getElements() {
		return elements;
	}

	public List<Element> getAllElements() {
		return allElements;
	}



	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ElementTreeViewHolder holder = null;

		if (convertView == null) {

			holder = new ElementTreeViewHolder();
			convertView = inflater.inflate(R.layout.listview_treeview_item,
					null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.disclosureImg);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contentText);
			holder.idView = (TextView) convertView
					.findViewById(R.id.contentId);
			convertView.setTag(holder);

		} else {
			holder = (ElementTreeViewHolder) convertView.getTag();
		}

		Element element = elements.get(position);

		int level = element.getLevel();
		holder.iconView.setPadding(indentPerLevel * (level + 1),
				holder.iconView.getPaddingTop(),
				holder.iconView.getPaddingRight(),
				holder.iconView.getPaddingBottom());

		holder.titleView.setText(element.getContentText());
		holder.idView.setText(element.getDepartmentId());
		// The department id is bound into each row but kept hidden.
		holder.idView.setVisibility(View.INVISIBLE);
		if (element.isHasChildren() && !element.isExpanded()) {
			holder.iconView.setImageResource(R.mipmap.close);
			holder.iconView.setVisibility(View.VISIBLE);
		} else if (element.isHasChildren() && element.isExpanded()) {
			holder.iconView.setImageResource(R.mipmap.open);
			holder.iconView.setVisibility(View.VISIBLE);
		} else if (!element.isHasChildren()) {
			holder.iconView.setImageResource(R.mipmap.close);
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured in this bind; every notifyDataSetChanged rebinds
				// rows, so listeners are refreshed after each edit.
				Element treeNode = (Element) getItem(position);
				List<Element> list = getElements();
				List<Element> temp = getAllElements();
				if (treeNode.isHasChildren()) {
					if (treeNode.isExpanded()) {
						treeNode.setExpanded(false);
						ArrayList<Element> rmList = new ArrayList<Element>();
						// Collapse walks forward from the next row and stops at the first row
						// whose level is not deeper than this node. Every visible descendant is
						// removed and the following sibling stays.
						for (int i = position + 1; i < list.size(); i++) {
							if (treeNode.getLevel() >= list.get(i).getLevel()) {
								break;
							}
							rmList.add(list.get(i));
						}
						list.removeAll(rmList);
						notifyDataSetChanged();
					} else {
						treeNode.setExpanded(true);
						int i = 1;
						// Expand inserts direct children only, in allElements order, right after
						// this row. Each is marked collapsed so its own subtree stays hidden until
						// it is expanded in turn.
						for (Element item : temp) {
							if (item.getParendId() == treeNode.getId()) {
								item.setExpanded(false);
								list.add(position + i, item);
								i++;
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}

	static class ElementTreeViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView idView;
	}
}
