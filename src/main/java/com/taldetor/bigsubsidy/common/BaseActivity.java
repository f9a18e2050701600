/*
 * Base class for screens that send JSON POST requests and react to the replies. postData turns a
 * map into a JSON body, postRequest sends it through one shared HttpUtils, and the callbacks hand
 * the reply to handleResponse, which maps the server's state field to a message code. The handler
 * then dispatches on that code: successful replies are stored by request id and passed to
 * onRequestFinished, while other codes reach handleRequestError, a message dialog or the login
 * screen. The integer m travels with each request as arg1 so subclasses can tell replies apart.
 */
package com.taldetor.bigsubsidy.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.data.NetDataDao;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.util.LogUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;
    private boolean showProgress;
    /**
     * Shared by all activities and built lazily by getHttpUtils.
     */
    public static HttpUtils httpUtils;

    public synchronized static HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(10000);
            // Responses of this instance are cached for 10000 ms.
            httpUtils.configCurrentHttpCacheExpiry(10000L);
            LogUtils.info("BaseActivity", "创建HttpUtils");
        }
        return httpUtils;
    }

    public static void releaseHttpUtils() {
        if (httpUtils != null) {
            // Dropping the reference makes the next getHttpUtils call build a fresh instance with
            // the same settings.
            httpUtils = null;
        }
    }

    protected void showMessageDialog(final int code, String info) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(info);
        builder.setTitle("提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A null message is passed, so the error handler sees only the code and shows no
                // toast.
                handleRequestError(code, null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Hides the progress dialog and toasts the message if there is one; subclasses override this
     * to react per request code.
     */
    protected void handleRequestError(int code, String errorMsg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgressDialog();
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }


    /**
     * Runs on the handler with the raw reply after its state was 1 and it was stored; the default
     * only hides the progress dialog.
     */
    protected void onRequestFinished(int code, String json) {
        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in ActivityStack; onDestroy removes it again.
        ActivityStack.getInstance().push(this);
    }

    public void viewOnClick(View v) {
        // The clicked view's window token is used to close the keyboard before the click is
        // handled.
        ActivityStack.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void setTitleText(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void showRightButton() {
        ImageView iv = (ImageView) findViewById(R.id.ib_right);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
    }


    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage("正在努力加载...");
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog while the window still exists, then takes the activity off the
        // stack.
        hideProgressDialog();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void postData(String url, Map<String, String> data, final int m) {
        postData(url, data, m, true);
    }

    public void postData(String url, Map<String, String> data, final int m, boolean isShowPd) {
        // The map is serialized to one JSON object string and sent as a UTF-8 body rather than as
        // form fields.
        String params = JSON.toJSONString(data);
        LogUtils.info("发送到服务器", params);
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(params, "utf-8"));
        } catch (UnsupportedCharsetException e) {
            LogUtils.error("", "");
        }
        postRequest(url, requestParams, m, isShowPd);
    }

    public void postRequest(String url, RequestParams params, final int m) {
        postRequest(url, params, m, true);
    }

    public void postRequest(String url, RequestParams params, final int m, boolean isShowPd) {
        // Kept in a field because onStart reads it later; when requests overlap, the flag from the
        // latest postRequest call decides.
        showProgress = isShowPd;
        getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.info("服务器返回", error.getExceptionCode() + ":" + error.getMessage());
                // A network failure is reported with code 0 and a fixed message, which the handler
                // routes to handleRequestError.
                postResult(0, "连接服务器失败，请检查您的网络", m);

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.info("服务器返回", info.result);
                handleResponse(info.result, m);
            }

            @Override
            public void onStart() {
                if (showProgress) {
                    showProgressDialog();
                }
            }
        });
    }

    /**
     * The state field picks the message code: 1 carries the whole JSON, 100 and 99 carry the info
     * text, and anything else becomes -99 with info or a fixed fallback text. A body that fails to
     * parse, or a state that cannot be read as an integer, lands in the catch and also becomes
     * -99. Example: {"state":2,"info":"x"} sends what -99, arg1 m, obj "x".
     */
    public void handleResponse(String json, int m) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null && jsonObject.containsKey("state") && jsonObject.getInteger("state") == 1) {
                handler.sendMessage(handler.obtainMessage(1, m, 0, json));
            } else if (jsonObject != null && jsonObject.containsKey("state") && jsonObject.getInteger("state") == 100) {
                handler.sendMessage(handler.obtainMessage(100, m, 0, jsonObject.getString("info")));
            } else if (jsonObject != null && jsonObject.containsKey("state") && jsonObject.getInteger("state") == 99) {
                handler.sendMessage(handler.obtainMessage(99, m, 0, jsonObject.getString("info")));
            } else {
                String errorMsg;
                if (jsonObject != null && jsonObject.containsKey("info")) {
                    errorMsg = jsonObject.getString("info");
                } else {
                    errorMsg = "未知错误";
                }
                handler.sendMessage(handler.obtainMessage(-99, m, 0, errorMsg));
            }
        } catch (Exception e) {
            LogUtils.error("JSON解析", "非法数据");
            handler.sendMessage(handler.obtainMessage(-99, m, 0, "非法数据"));
        }
    }

    /**
     * Lets callers inject a result as if it came from the server; code becomes the message what
     * value and m the request id.
     */
    public void postResult(int code, String msg, int m) {
        handler.sendMessage(handler.obtainMessage(code, m, 0, msg));
    }

    /**
     * Set while the login screen is open so that several state-100 replies start it only once;
     * onActivityResult clears it.
     */
    private boolean loginRedirecting = false;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the activity; the network callbacks only post messages to it.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (!loginRedirecting) {
                        loginRedirecting = true;
                        handleRequestError(msg.arg1, (String) msg.obj);
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 101);
                    }

                    break;
                case 99:
                    showMessageDialog(msg.arg1, (String) msg.obj);
                    break;
                case 1:
                    NetDataDao netDataDao = new NetDataDao(BaseActivity.this);
                    // The reply is cached in NetDataDao under the request id m, updating an
                    // existing row or inserting a new one, before onRequestFinished runs.
                    if (netDataDao.exists("" + msg.arg1)) {
                        netDataDao.update(msg.arg1, msg.obj.toString());
                    } else {
                        netDataDao.insert(msg.arg1, msg.obj.toString());
                    }
                    netDataDao.close();
                    onRequestFinished(msg.arg1, msg.obj.toString());
                    break;
                case 0:
                case -99:
                    handleRequestError(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Both branches clear the flag; a cancelled login also finishes every activity in
            // ActivityStack.
            if (resultCode != RESULT_CANCELED) {
                loginRedirecting = false;
            } else {
                loginRedirecting = false;
                ActivityStack.getInstance().finishAllWithContext(this);
            }
        }
    }

}
