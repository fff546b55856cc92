/*
 * Handles push-service callbacks. A successful bind saves the channel id as "device_id" and, if a
 * user id is stored, posts it to the server and refreshes the stored user data from the reply.
 * Each arriving notification is saved as a Message row with its url and arrival time. A tapped
 * notification either starts DownLoadService when push_type is 0 and the version differs from the
 * installed versionName, or opens its url in WebActivity. The unbind and tag callbacks do nothing.
 */
package com.welverel.tvm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.welverel.tvm.model.Message;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        Log.d("baidu", appid + "," + channelId);
        // A nonzero errorCode means the bind failed, and nothing is saved.
        if (errorCode != 0) {
            return;
        }
        HashMap<String ,String> data = new HashMap<>();
        // Saved even with no user logged in, so MainActivity.initDevice can report it later.
        data.put("device_id", channelId);
        GlobalUtil.saveShare(context, data);
        String uid = GlobalUtil.getFromShare(context,"user_id");
        if(!"".equals(uid)){
            String url = "http://m.service.example/user/putInfo";
            AjaxParams params = new AjaxParams();
            params.put("uuid", uid);
            params.put("device_type", "2");
            params.put("device_id", channelId);
            TokenUtil.postRequest(context, url, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    UserModel um = JSON.parseObject(res, UserModel.class);
                    if(um!=null && um.getData()!=null) {
                        HashMap<String, String> data = new HashMap<>();
                        // Unlike MainActivity's version of this call, this also rewrites user_id
                        // from the reply.
                        data.put("user_id", um.getData().getUuid());
                        data.put("um", res);
                        GlobalUtil.saveShare(context, data);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.d("baidu", message + "," + customContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Log.d("baidu click: ", customContentString);
        try {
            JSONObject jo = new JSONObject(customContentString);
            // getInt and getString throw JSONException on missing keys. That exception is caught
            // below, so a malformed payload only logs a stack trace.
            if(jo.getInt("push_type") == 0){
                // A matching version starts nothing; any different version string triggers the
                // download.
                if(!jo.getString("version").equals(GlobalUtil.getPackageInfo(context).versionName)){
                    Intent down = new Intent(context, DownLoadService.class);
                    down.putExtra("url", jo.getString("url"));
                    context.startService(down);
                }
            }else{
                String url = jo.getString("url");
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("main_url", url);
                // NEW_TASK is required because a receiver context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        Log.d("message_save", title+","+description);
        try {
            // The url is read first, so a payload without it skips saving the message entirely.
            String url = new JSONObject(customContentString).getString("url");
            Message mess = new Message();
            mess.setTitle(title);
            mess.setContent(description);
            mess.setUrl(url);
            // Stored as a millisecond count in string form.
            mess.setTime(System.currentTimeMillis() + "");
            FinalDb db = FinalDb.create(context);
            db.save(mess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
