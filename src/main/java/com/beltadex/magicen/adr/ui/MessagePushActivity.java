/*
 * Receives a tapped push message, either as a serialized MessageInfo extra in onCreate or as a
 * JSON body in onMessage. Both paths lead into openMessage, which tracks the message id, forwards
 * the message to SplashActivity and closes this screen.
 */
package com.beltadex.magicen.adr.ui;

import android.content.Intent;
import android.os.Bundle;

import com.beltadex.magicen.adr.model.MessageInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.JsonUtils;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

public class MessagePushActivity extends UmengNotifyClickActivity {

    /**
     * With a null message nothing is tracked or started, but finish still runs, so this screen
     * does not stay open.
     */
    private void openMessage(MessageInfo messageInfo){
        if(messageInfo!=null){
            // 推送数据统计
            EventTracker.trackEvent(666107,"msgId",messageInfo.getMsg_id());
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("messageInfo",messageInfo);
            startActivity(intent);
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //第三方消息发送过来之后获取Intent对象
        Intent intent = this.getIntent();
        MessageInfo messageInfo = (MessageInfo) intent.getSerializableExtra("messageInfo");
        openMessage(messageInfo);
    }

    /**
     * 自定义消息的回调方法
     * */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        if(intent != null){
            String body = intent.getStringExtra("body");
            UMessage msg = JsonUtils.fromJson(body, UMessage.class);
            // The extra map is turned back into JSON and parsed again to fill MessageInfo, and
            // msg_id is then copied from the outer message.
            MessageInfo messageInfo = JsonUtils.fromJson(JsonUtils.toJson(msg.extra), MessageInfo.class);
            if(messageInfo!=null){
                messageInfo.setMsg_id(msg.msg_id);
            }
            openMessage(messageInfo);
        }

    }

}
