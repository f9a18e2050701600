// Stand-in for the Getui push SDK 2.x (com.igexin.sdk.PushManager, broadcast API). No push server
// is reached: the client id is made once per install and kept in SharedPreferences, and a message
// reaches the app only through deliver(), which sends it to the app's receiver as a broadcast.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    /** The action the app's receiver is registered for in the manifest. */
    private static final String ACTION = "com.igexin.sdk.action.bigsubsidy";
    private static final int GET_MSG_DATA = 10001;
    private static final int GET_CLIENTID = 10002;

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the push service: it tells the app its client id. */
    public void initialize(Context context) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", getClientid(context));
        context.sendBroadcast(intent);
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).commit();
        }
        return cid;
    }

    /** Takes a receipt for a delivered message: true when it names the task and the message. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }

    /** The delivery path of this stand-in: hands a pass-through message to the app's receiver. */
    public static void deliver(Context context, String taskid, String messageid, byte[] payload) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", GET_MSG_DATA);
        intent.putExtra("taskid", taskid);
        intent.putExtra("messageid", messageid);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
