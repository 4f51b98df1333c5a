/*
 * Lets the user reorder grid cells by long-pressing one and dragging a floating snapshot of it,
 * and shows a delete button on each cell. A long press copies the cell's drawing cache into a
 * bitmap and adds it as an enlarged, non-touchable window centred on the press point. Because that
 * window ignores touches, later moves still reach onTouchEvent, which moves the window and asks
 * the adapter to move the item whenever the finger crosses into another cell. Lifting the finger
 * clears the adapter selection and removes the window. Each touch event cancels a pending
 * delete-button reveal and schedules it again.
 */
package com.bramebex.gridsplus.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.EditApplyAdapter;

import java.lang.reflect.Field;

public class DragGridView extends GridView implements View.OnClickListener {
	public float scaleFactor;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams; // 移动View的参数
	/**
	 * Its Integer tag is 1 while it is attached to the window manager and 0 otherwise, and it is
	 * checked before each addView and removeView.
	 */
	private ImageView dragImageView; // 移动的View
	private int statusBarHeight; // 状态栏高度
	private int downX; // 按下点相对控件左侧的X坐标
	private int downY; // 按下点相对控件顶部的Y坐标
	private int offsetY; // 控件顶部在屏幕上的Y坐标
	private boolean isDragging = false; // 是否正在拖拽
	private long showDelay = 500;
	private Handler handler = new Handler();
	private int dragCount = 0;
	private ImageView deleteButton; // 删除按钮

	private int downRawX;
	private int downRawY;

	public int hoverPosition; // 停留位置
	/**
	 * Adapter position of the dragged item; it is updated after each moveItem so the next move
	 * starts from where the item now sits.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION; // 拖动位置

	public DragGridView(Context context) {
		super(context);
		// getStatusBarHeight casts the context to Activity, so each constructor needs an Activity
		// context.
		this.statusBarHeight = getStatusBarHeight(context);
		initDragView();
		handler = new Handler();
		showDeleteButtons();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.statusBarHeight = getStatusBarHeight(context);
		initDragView();
		handler = new Handler();
		showDeleteButtons();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.statusBarHeight = getStatusBarHeight(context);
		initDragView();
		handler = new Handler();
		showDeleteButtons();
	}

	public void initDragView() {
		this.setOnItemLongClickListener(longClickListener);

		dragImageView = new ImageView(getContext());
		dragImageView.setTag(Integer.valueOf(0));

		dragLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		cancelShowDeleteButtons();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates of the press; the long-click listener gets no MotionEvent and
			// uses these to centre the snapshot.
			this.downRawX = (int) ev.getRawX();
			this.downRawY = (int) ev.getRawY();
			this.downX = (int) ev.getX();
			this.downY = (int) ev.getY();
			this.offsetY = (int) (ev.getRawY() - downY);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
			dragLayoutParams.x = (int) (ev.getRawX() - dragImageView.getWidth() / 2);
			dragLayoutParams.y = (int) (ev.getRawY() - dragImageView.getHeight() / 2);
			windowManager.updateViewLayout(dragImageView, dragLayoutParams);
			// pointToPosition works in grid coordinates and returns INVALID_POSITION over gaps,
			// where no move is made.
			hoverPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Dragging from position 2 over position 5 calls moveItem(2, 5) and sets dragPosition
			// to 5, so hovering over 5 again does nothing.
			if (hoverPosition != INVALID_POSITION && hoverPosition != dragPosition) {
				((EditApplyAdapter) getAdapter()).moveItem(dragPosition, hoverPosition);
				dragPosition = hoverPosition;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isDragging) {
			((EditApplyAdapter) getAdapter()).clearSelection();
			if (((Integer) dragImageView.getTag()).intValue() == 1) {
				windowManager.removeView(dragImageView);
				dragImageView.setTag(Integer.valueOf(0));
			}
			isDragging = false;
		}
		showDeleteButtons();
		return super.onTouchEvent(ev);
	}
	
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			((EditApplyAdapter) getAdapter()).setSelectedPosition(position);
			showDeleteButtons();

			DragGridView.this.dragPosition = position;

			// Clearing and then enabling the cache makes getDrawingCache render the cell as it
			// looks now.
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

			dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// The window is 20% larger than the cell; a 200x100 snapshot gives a 240x120 window
			// placed 120 left of and 60 above the press point.
			dragLayoutParams.width = (int) (bitmap.getWidth() * 1.2f);
			dragLayoutParams.height = (int) (bitmap.getHeight() * 1.2f);
			dragLayoutParams.x = downRawX - dragLayoutParams.width / 2;
			dragLayoutParams.y = downRawY - dragLayoutParams.height / 2;

			// FLAG_NOT_TOUCHABLE lets touches pass through to the grid, so onTouchEvent tracks the
			// drag rather than the floating view.
			dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			dragLayoutParams.format = PixelFormat.TRANSLUCENT;
			dragLayoutParams.windowAnimations = 0;

			// Removes a snapshot still attached from an earlier drag, because adding a view that
			// is already in the window manager fails.
			if (((Integer) dragImageView.getTag()).intValue() == 1) {
				windowManager.removeView(dragImageView);
				dragImageView.setTag(Integer.valueOf(0));
			}
			dragImageView.setImageBitmap(bitmap);
			windowManager.addView(dragImageView, dragLayoutParams);
			dragImageView.setTag(Integer.valueOf(1));
			isDragging = true;
			
			((EditApplyAdapter) getAdapter()).setSelectedPosition(position);
			showDeleteButtons();

			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private Runnable showDeleteRunnable = new Runnable() {
		@Override
		public void run() {
			// Covers only the attached children; each cell's delete view gets this grid as its
			// click listener and is made visible.
			for (int i = 0; i < getChildCount(); i++) {
				final View item = getChildAt(i);

				deleteButton = item.findViewById(R.id.grid_item_delte);
				deleteButton.setOnClickListener(DragGridView.this);

				if (deleteButton.getVisibility() != View.VISIBLE) {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (hoverPosition == getLastVisiblePosition()) {
			cancelShowDeleteButtons();
		} else {
			showDeleteButtons();
		}
		((EditApplyAdapter) getAdapter()).removeItem(getPositionForView(v));
	}

	public void showDeleteButtons() {
		if (handler != null && showDeleteRunnable != null) {
			// Each call adds another delayed post; onTouchEvent cancels the pending ones before
			// calling this.
			handler.postDelayed(showDeleteRunnable, showDelay);
		}
	}

	private void cancelShowDeleteButtons() {
		if (handler != null && showDeleteRunnable != null) {
			handler.removeCallbacks(showDeleteRunnable);
		}
	}

	/**
	 * 获取状态栏高度
	 * @param context 上下文
	 * @return 状态栏高度
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top equals the status bar height once the window is laid out, and it
		// is 0 before that.
		int statusHeight = frame.top;

		if (statusHeight == 0) {
			try {
				// The fallback reads the status_bar_height resource id from the platform's
				// internal dimen class by reflection and converts it to pixels; any failure is
				// printed and 0 is returned.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = Integer.parseInt(field.get(o).toString());
				statusHeight = context.getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}
}
