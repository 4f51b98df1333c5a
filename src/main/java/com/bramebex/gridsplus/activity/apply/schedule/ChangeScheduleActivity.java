/*
 * Edits one existing agenda entry whose fields arrive as intent extras, then sends the change or a
 * deletion to the server and reports the result to a schedule receiver by broadcast. The all-day
 * checkbox decides whether the start and end fields are picked as a date only or with a time. The
 * start and end pickers share one year, month and day, and pickTarget records which field the date
 * picker fills. A save is sent only after validation passes. A successful update or delete
 * broadcasts the entry's list position, then closes the screen.
 */
package com.bramebex.gridsplus.activity.apply.schedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.DateTimeDialog;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑计划
 * 
 */
public class ChangeScheduleActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {

	/**
	 * List index of the entry, taken from the intent and sent back under "update" or "delete" so
	 * the receiver can find the row to change.
	 */
	private int position;
	private Button saveButton;
	private Button deleteButton;
	private EditText titleEdit;
	private EditText detailEdit;
	private TextView beginDateView;
	private TextView overDateView;
	private DateTimeDialog pickerDialog;
	/**
	 * Unedited start and end strings from the intent; the all-day listener rebuilds the field text
	 * from these, not from any value picked since.
	 */
	private String startTime;
	private String endTime;
	private String clickDate;
	private CheckBox allDayCheckBox;
	/**
	 * Display labels filled by sendUpdateResult and broadcast with the updated entry.
	 */
	private String strTimeStart = null;
	private String strTimeEnd = null;
	private String strTimeAllDay = null;
	private DatePickerDialog datePickerDialog;
	/**
	 * Holds a 1-based month, as onDateSet stores monthOfYear + 1; the date picker is opened with
	 * month - 1 because it expects a 0-based month.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * 1 means the begin field is being picked, 2 means the end field, -1 means neither yet;
	 * onDateSet writes to the begin field only for 1.
	 */
	private int pickTarget = -1;
	private String agendaId, vtorKey;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_schedule;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initToolbar();
		saveButton = (Button) findViewById(R.id.btn_save_agenda);
		deleteButton = (Button) findViewById(R.id.btn_delete_agenda);
		titleEdit = (EditText) findViewById(R.id.edt_title);
		detailEdit = (EditText) findViewById(R.id.edt_detail);
		beginDateView = (TextView) findViewById(R.id.tv_begindate);
		overDateView = (TextView) findViewById(R.id.tv_overdate);
		allDayCheckBox = (CheckBox) findViewById(R.id.checkbox);

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		beginDateView.setOnClickListener(this);
		overDateView.setOnClickListener(this);

		toolbarLeftImage.setOnClickListener(this);
		toolbarLeftImage.setVisibility(View.VISIBLE);
		toolbarTitle.setText("修改日程");

		year = getIntent().getExtras().getInt("year");
		month = getIntent().getExtras().getInt("month");
		day = getIntent().getExtras().getInt("day");
		// 月份越界时顺延到下一年一月
		if (month == 13) {
			year = year + 1;
			month = 1;
		}
		clickDate = getIntent().getStringExtra("clickDate");
		position = getIntent().getExtras().getInt("position");
		titleEdit.setText(getIntent().getStringExtra("title"));

		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		agendaId = getIntent().getStringExtra("id");
		vtorKey = getIntent().getStringExtra("vtorKey");
		detailEdit.setText(getIntent().getStringExtra("description"));
		beginDateView.setText(startTime);
		overDateView.setText(endTime);
		// A start shorter than 11 characters has no time part, for example a 10-character
		// "yyyy-MM-dd", so the entry is treated as all-day. The box is checked before the listener
		// is attached, so the field text is not cut at this point.
		if (startTime.length() < 11) {
			allDayCheckBox.setChecked(true);
		}
		allDayCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking keeps only the first 10 characters, the date part; unchecking
						// restores the full intent strings. The end field is touched only when the
						// intent gave an end time.
						if (isChecked) {
							beginDateView.setText(startTime.substring(0, 10));
							if (StringUtils.isNotEmpty(endTime)) {
								overDateView.setText(endTime.substring(0, 10));
							}
						} else {
							beginDateView.setText(startTime);
							if (StringUtils.isNotEmpty(endTime)) {
								overDateView.setText(endTime);
							}
						}
					}
				});
	}

	@Override
	protected void initData() {

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_begindate:
			pickTarget = 1;
			// All-day mode opens a date-only picker that starts at the shared year, month and day,
			// which is the last date picked for either field.
			if (allDayCheckBox.isChecked()) {
				datePickerDialog = new DatePickerDialog(this,
						AlertDialog.THEME_HOLO_LIGHT, this, year, month - 1, day);
				datePickerDialog.show();
			} else {
				// With a time, DateTimeDialog is seeded with the field's current text and is
				// handed the field itself.
				pickerDialog = new DateTimeDialog(this, beginDateView.getText()
						.toString());
				pickerDialog.showDialog(beginDateView).show();
			}
			break;
		case R.id.tv_overdate:
			pickTarget = 2;
			if (allDayCheckBox.isChecked()) {
				datePickerDialog = new DatePickerDialog(this,
						AlertDialog.THEME_HOLO_LIGHT, this, year, month - 1, day);
				datePickerDialog.show();

			} else {
				pickerDialog = new DateTimeDialog(this, overDateView.getText()
						.toString());
				pickerDialog.showDialog(overDateView).show();
			}
			break;
		case R.id.btn_save_agenda:
			// Checks run in order: title, then description, then end before start. That last check
			// runs only when an end is set, and it compares the texts as strings, which follows
			// time order while both use the same zero-padded year-month-day layout.
			if ("".equals(titleEdit.getText().toString().trim())) {
				ToastUtils.showToast(this, "日程标题不能为空",
						Toast.LENGTH_SHORT);
			} else if ("".equals(detailEdit.getText().toString().trim())) {
				ToastUtils.showToast(this, "日程描述不能为空",
						Toast.LENGTH_SHORT);
			} else if (overDateView.getText() != null
					&& overDateView.getText().length() != 0// 如果结束时间不为空，需判断
					&& beginDateView.getText().toString()
							.compareTo(overDateView.getText().toString()) > 0) {
				ToastUtils.showToast(this, "结束时间不能小于开始时间",
						Toast.LENGTH_SHORT);
			} else {
				// The update is sent only when isFastDoubleClick returns false; otherwise the tap
				// does nothing.
				if (!StringUtils.isFastDoubleClick()) {
					updateAgenda(agendaId, vtorKey);
				}
			}
			break;
		case R.id.btn_delete_agenda:
			// Deletion happens only after the user confirms; the cancel button has no action of
			// its own.
			new AlertDialog.Builder(this).setTitle("确认删除日程吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAgenda();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		// The toolbar back image closes the screen without saving.
		case R.id.toolbar_left_image:
			this.finish();
			break;
		}
	}

	/**
	 * 修改日程
	 */
	private void updateAgenda(String id, String vtorKey) {
		// This local endTime hides the field. An empty end field is sent as the literal string
		// "null", not as a JSON null.
		String endTime = "";
		if (overDateView.getText().equals("")) {
			endTime = "null";
		} else {
			endTime = String.valueOf(overDateView.getText());
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", titleEdit.getText());
			jsonObject.put("id", id);
			jsonObject.put("vtorKey", vtorKey);
			jsonObject.put("start", beginDateView.getText());
			jsonObject.put("end", endTime);
			jsonObject.put("description", detailEdit.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON body is posted to agenda/update. A "code" of "0" counts as success; any other
		// code shows a failure toast, and a body that is not JSON is only printed.
		OkHttpUtils.postString()
				.url(ApiUrl.buildUrl("agenda/update"))
				.content(jsonObject.toString())
				.mediaType(MediaType.parse("application/json;charset=utf-8"))
				.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						// A network error is only logged; the screen stays open and the user sees
						// no message.
						LogUtils.logError("result:");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("code").equals("0")) {
								sendUpdateResult();
							} else {
								Toast.makeText(ChangeScheduleActivity.this,
										"请求失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 发送广播，更新日历
	 */
	private void sendUpdateResult() {
		// Builds labels from field text laid out as "yyyy-MM-dd HH:mm", where substring(5, 10) is
		// "MM-dd" and substring(11) is "HH:mm".
		String title = titleEdit.getText().toString();
		String description = detailEdit.getText().toString();
		String startTime = beginDateView.getText().toString();

		String overTime = overDateView.getText().toString();
		// A timed entry with no end gives "开始" and the start's time. If both ends share a
		// month-day, the labels hold times, e.g. "开始:09:30" and "结束:11:00". Otherwise they hold
		// the two month-days.
		if (startTime.length() > 11) {
			if (overTime == null || overTime.length() < 10) {
				strTimeStart = "开始";
				strTimeEnd = startTime.substring(11, startTime.length());
				strTimeAllDay = "";
			} else {
				strTimeStart = startTime.substring(5, 10);
				strTimeEnd = overTime.substring(5, 10);
				if (strTimeStart.equals(strTimeEnd)) {
					strTimeStart = "开始:"
							+ startTime.substring(11, startTime.length());
					strTimeEnd = "结束:" + overTime.substring(11, overTime.length());
					strTimeAllDay = "";
				} else {
					strTimeStart = "开始:" + startTime.substring(5, 10);
					strTimeEnd = "结束:" + overTime.substring(5, 10);
					strTimeAllDay = "";
				}
			}
		} else {
			if (overTime == null || overTime.length() < 10) {
				strTimeStart = "";
				strTimeEnd = "";
				strTimeAllDay = "全天";
			} else {
				strTimeStart = startTime.substring(5, 10);
				strTimeEnd = overTime.substring(5, 10);
				if (strTimeStart.equals(strTimeEnd)) {
					strTimeStart = "";
					strTimeEnd = "";
					strTimeAllDay = "全天";
				} else {
					strTimeStart = "开始:" + startTime.substring(5, 10);
					strTimeEnd = "结束:" + overTime.substring(5, 10);
					strTimeAllDay = "";
				}
			}
		}
		Toast.makeText(this, "修改日程成功", Toast.LENGTH_SHORT).show();
		// The receiver gets the new field text and labels, with the position under "update". The
		// screen closes right after sending.
		Intent intent = new Intent(
				"com.bramebex.gridsplus.activity.apply.schedule.intent.action.ScheduleReceiver");
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("start", startTime);
		intent.putExtra("end", overTime);
		intent.putExtra("update", position);
		intent.putExtra("strTimeStart", strTimeStart);
		intent.putExtra("strTimeEnd", strTimeEnd);
		intent.putExtra("strTimeAllDay", strTimeAllDay);
		sendBroadcast(intent);
		this.finish();
	}

	/**
	 * 删除日程
	 */
	private void deleteAgenda() {
		// The DELETE goes to agenda/delete/{agendaId}/{vtorKey} through the shared OkHttp client,
		// so the callbacks below run off the main thread.
		String uri = ApiUrl.buildUrl("agenda/delete/") + agendaId + "/"
				+ vtorKey;
		Request request = new Request.Builder().delete().url(uri).build();

		OkHttpUtils.getInstance().getOkHttpClient().newCall(request)
				.enqueue(new com.squareup.okhttp.Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						LogUtils.logError("onFailure:" + e);
					}
		
					@Override
					public void onResponse(Response response) throws IOException {
						// Reads the whole response body as text before it is parsed as JSON.
						String result = response.body().string();
						LogUtils.logError("result:" + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("code").equals("0")) {
								// Only on success are the broadcast under "delete", the toast and
								// finish moved to the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												"com.bramebex.gridsplus.activity.apply.schedule.intent.action.ScheduleReceiver");
										intent.putExtra("delete", position);
										sendBroadcast(intent);
										Toast.makeText(
												ChangeScheduleActivity.this,
												"删除成功", Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								});
							} else {
								// 回调在后台线程，提示需切回主线程
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ChangeScheduleActivity.this,
												"删除失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Stores the chosen date in the shared fields so the next picker opens on it. It then
		// zero-pads month and day, e.g. monthOfYear 2 and dayOfMonth 7 give "03" and "07".
		this.year = year;
		this.month = monthOfYear + 1;
		this.day = dayOfMonth;
		String day = String.valueOf(this.day);
		String month = String.valueOf(this.month);
		if (this.month < 10) {
			month = "0" + this.month;
		}
		if (this.day < 10) {
			day = "0" + this.day;
		}
		// Any pickTarget other than 1 writes to the end field.
		if (pickTarget == 1) {
			beginDateView.setText(year + "-" + month + "-" + day);
		} else {
			overDateView.setText(year + "-" + month + "-" + day);
		}
	}
}
