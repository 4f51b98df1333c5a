/*
 * Lets the user edit a list of Employee members passed in by the caller, one selected row at a
 * time: remove the selected row, or open AddMembersActivity to add more. The flag extra chooses
 * the mode. In participant mode, removal sends a DELETE request to a project or task endpoint, and
 * the row leaves the list only when the server answers code 0. Otherwise, removal is local only.
 * Added members come back through onActivityResult and are merged without duplicates. Leaving by
 * back or the toolbar button returns the current list to the caller with result code 200.
 */
package com.bramebex.gridsplus.activity.apply;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.PartnerAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyParterActivity extends BaseActivity  implements View.OnClickListener{
    private TextView backButton;
    private ImageView deleteButton,addButton;
    private ListView listView;
    private PartnerAdapter adapter;
    /**
     * The same list the adapter shows. It is read from the data extra, edited in place by add and
     * delete, and returned in onBackPressed.
     */
    private ArrayList<Employee> members;
    /**
     * When present, member requests target this task. When null, they target the project named by
     * projectId and vtorKey.
     */
    private Task task;
    private String projectId,vtorKey;
    /**
     * Comes from the flag extra and defaults to true. It decides whether removals go to the server
     * and which add intent is built.
     */
    private boolean isParticipantMode;
    private ProgressDialog loadingDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_parter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backButton= (TextView) findViewById(R.id.toolbar_left_image);
        deleteButton= (ImageView) findViewById(R.id.toolbar_delete_image);
        addButton= (ImageView) findViewById(R.id.toolbar_right_image);
        listView= (ListView) findViewById(R.id.lv_parter);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        members=getIntent().getParcelableArrayListExtra("data");
        task=getIntent().getParcelableExtra("task");
        projectId=getIntent().getStringExtra("projectId");
        vtorKey=getIntent().getStringExtra("vtorkey");
        isParticipantMode=getIntent().getBooleanExtra("flag",true);
        adapter=new PartnerAdapter(ModifyParterActivity.this,members);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the selected row again clears the selection (-1), and tapping another
                // row moves it there. At most one row is selected.
                if(position==adapter.getSelectedPosition()){
                    adapter.setSelectedPosition(-1);
                }else{
                    adapter.setSelectedPosition(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The list, with everything added or removed, goes back under the same data key it came in
        // with. The result code is 200, not RESULT_OK.
        Intent intent=new Intent();
        intent.putExtra("data",members);
        setResult(200,intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_left_image:
                onBackPressed();
                break;
            case R.id.toolbar_right_image:

                // Request codes 100, 101 and 102 tell task, project and plain selection apart.
                // onActivityResult ignores them and looks only at the result code.
                if (isParticipantMode) {
                    if(task!=null){
                        startActivityForResult(AddMembersActivity.createIntentWithTask(
                                ModifyParterActivity.this,"添加参与人员",task,members),100);
                    }else{
                        startActivityForResult(AddMembersActivity.createIntentWithProject(
                                ModifyParterActivity.this,"添加参与人员",projectId,members),101);
                    }
                } else {
                    startActivityForResult(AddMembersActivity.createIntentWithSelected(
                            ModifyParterActivity.this, "添加人员",members),102);

                }

                break;
            case R.id.toolbar_delete_image:
                // A selection of -1 means nothing is selected.
                if(adapter.getSelectedPosition()==-1){
                    Toast.makeText(ModifyParterActivity.this,"你还没选择成员,无法删除",Toast.LENGTH_SHORT).show();
                }else{
                    if(isParticipantMode){
                        loadingDialog = ProgressDialog.show(this, "", "删除数据中...");
                        loadingDialog.setCancelable(true);
                        String url;
                        // Path pieces are the selected member's accountId, then projectId and
                        // vtorKey, or the task's id and its own vtorKey. For example:
                        // …/project/project/delMember/{accountId}/{projectId}/{vtorKey}.
                        if(task==null)
                        {url = ApiUrl.buildUrl("project/project/delMember/")
                                +members.get(adapter.getSelectedPosition())
                                .getAccountId()+"/"+ projectId+"/"+vtorKey;}
                        else {
                            url = ApiUrl.buildUrl("project/task/delMember/") + members.get(adapter.getSelectedPosition())
                             .getAccountId() + "/" + task.getId() + "/" + task.getVtorKey();}
                        LogUtils.logError("url:" + url);
                        // The Employee object is passed rather than its index, so the later
                        // removal finds that member by object.
                        deleteMember(url, members.get(adapter.getSelectedPosition()));
                    }else{
                        // Outside participant mode, the member is dropped from the list at once
                        // with no request. The selection is then cleared so that it does not point
                        // at the next row.
                        members.remove(adapter.getSelectedPosition());
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:"+resultCode);
        // Only result code 1 is treated as a reply. Any other code, such as a cancel, leaves the
        // list untouched.
        if (resultCode == 1) {
            Bundle results=data.getExtras();

            List<Employee> anotherMembers=results.getParcelableArrayList("objects");
            //合并成员，去除重复的成员
            for(Employee member:anotherMembers){
                // Duplicate detection uses Employee.equals through contains. Members already
                // present are skipped, and new ones are appended at the end.
                if(!members.contains(member)){
                    members.add(member);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteMember(String url, final Employee member){
        Request request = new Request.Builder()
                .delete()
                .url(url)
                .build();
        // OkHttp runs these callbacks on a background thread, which is why the list change and the
        // adapter refresh are posted with runOnUiThread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.logError("onFailure:" + e);
                // The loading dialog closes on failure too, and the list is left as it was.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once into a string, then parsed as JSON below.
                String result = response.body().string();
                LogUtils.logError("result:" + result);
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // The row is removed only when the server answers with code "0". Any other
                    // code, or unparsable JSON, leaves the list unchanged with no message. The
                    // member removed is the one selected when delete was pressed.
                    if(jsonObject.getString("code").equals("0")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                members.remove(member);
                                adapter.setSelectedPosition(-1);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
