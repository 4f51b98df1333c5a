/*
 * Builds an invitation and lets the user send it to colleagues in three ways: a WeChat chat, the
 * phone's SMS composer, or FaceInviteActivity. initView creates the WeChat API handle and wires
 * the toolbar back button and the three invite rows to onClick. initData then builds inviteUrl
 * from the portal URL and the current company's tenant id, and builds inviteMessage from that URL,
 * the user's name and the tenant name. onClick depends on both having run, because the WeChat path
 * sends inviteUrl and the SMS path sends inviteMessage.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    private View wxInviteLayout,smsInviteLayout,faceInviteLayout;
    private IWXAPI wxApi;
    private String inviteUrl ;
    private String inviteMessage ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        wxApi = WXAPIFactory.createWXAPI(this, com.bramebex.gridsplus.wxapi.WXEntryActivity.APP_ID);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        wxInviteLayout = findViewById(R.id.rl_invite_wx);
        smsInviteLayout = findViewById(R.id.rl_invite_sms);
        faceInviteLayout = findViewById(R.id.rl_invite_face);
        toolbarLeftImage.setOnClickListener(this);
        wxInviteLayout.setOnClickListener(this);
        smsInviteLayout.setOnClickListener(this);
        faceInviteLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("邀请同事");
        // The tenant id becomes the register key, which ties new sign-ups to the current company;
        // for example, tenant id 42 gives PORTAL_URL + "register?key=42".
        inviteUrl = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "register?key=" + InitApplication.getInstance().getCompany().getTenantId();
        // Reads the user name through MainActivity's static instance, so MainActivity must already
        // exist when this screen opens.
        inviteMessage = MainActivity.instance.getMyUserName() + "邀请你加入“ " +InitApplication.getInstance().getCompany().getTenantName() + "”，点击加入 "
                +inviteUrl + "【格子+】";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_image:
                this.finish();
                break;
            case R.id.rl_invite_wx:
                // Two checks run before shareTextToWx: WeChat must be installed, and its supported
                // API level must be at least the SDK's own level.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
                    Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareTextToWx();
                break;
            case R.id.rl_invite_sms:
                try {
                    // An empty smsto: URI opens the composer with no recipient, and the body goes
                    // in the sms_body extra. If no activity can take the intent, the exception is
                    // only printed.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO,smsToUri);
                    smsIntent.putExtra("sms_body",inviteMessage);
                    startActivity(smsIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.rl_invite_face:
                Intent faceInviteIntent = new Intent(this, FaceInviteActivity.class);
                startActivity(faceInviteIntent);
                break;
        }
    }

    private void shareTextToWx(){
        WXTextObject textObj = new WXTextObject();
        // Only the bare link is sent, as both the text and the description; the longer
        // inviteMessage goes only to SMS.
        textObj.text = inviteUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = inviteUrl;

// 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string;
        // WXSceneSession sends to a single chat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
