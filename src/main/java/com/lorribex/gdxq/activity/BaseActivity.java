/*
 * Base activity that the screens in these files extend to share setup and helpers. init, called
 * from onCreate, creates a Volley request queue, the progress, custom and loading dialogs,
 * preferences and database access, and reads the screen size. The lifecycle hooks add analytics
 * reporting and an "ExitApp" broadcast receiver that finishes the activity. On destroy they remove
 * the receiver and the pending dialog timer and stop the queue. request posts JSON and passes
 * results to a UIHandler, while handleMessage maps error codes to toasts.
 */
package com.lorribex.gdxq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.utils.MyLogUtil;
import com.allen.utils.PostJsonRequest;
import com.allen.utils.UIHandler;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorribex.database.DBOpera;
import com.lorribex.mr.data.MyPreference;
import com.teltetra.util.ToastUtil;
import com.teltetra.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends Activity implements Handler.Callback {
    RequestQueue request;
    private ProgressDialog dialog = null;
    private Dialog loading = null;
    private CustomDialog custom=null;
    private Handler dialogHandler=new Handler();
    protected int screenWidth;
    protected int screenHeight;
    Context context;

    protected ToastUtil tu;
    protected DBOpera db;
    protected MyPreference mf;
    /**
     * Posted one second after showCustomDialog so the custom dialog closes on its own. onDestroy
     * removes it so it does not fire after the activity is gone.
     */
    Runnable run=new Runnable() {
        @Override
        public void run() {
            hideCustomDialog();
        }
    };
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the touch-down position is kept; every event is still passed on to the default
        // dispatch.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            lastX=event.getX();
            lastY=event.getY();
        }else if(event.getAction()==MotionEvent.ACTION_POINTER_UP){
            if(event.getPointerCount()==2){
                if((event.getX()-lastX)>50){
                    float x = Math.abs(event.getX() - lastX);
                    float y = Math.abs(event.getY() - lastY);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }
    float lastX=0;
    float lastY=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        // The receiver is registered on each resume and unregistered only in onDestroy, so an
        // "ExitApp" broadcast finishes any activity here that has resumed at least once.
        registerReceiver(broadcastReceiver, intentFilter);
        receiverRegistered = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only once onResume has run.
        if (receiverRegistered) {
            this.unregisterReceiver(broadcastReceiver);
        }
        dialogHandler.removeCallbacks(run);
        request.stop();
    }

    private boolean receiverRegistered = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    private void init() {
        // context is set first because the callbacks in request and the subclasses' dialogs use
        // it.
        context = this;
        request =  Volley.newRequestQueue(getApplicationContext());
        dialog = new ProgressDialog(this);
        custom= new CustomDialog(this, R.style.myDialogTheme);
        tu = new ToastUtil(this);
        // The loading dialog comes from ToastUtil, so tu must be created before it.
        loading = tu.getMyProgressDialog2();
        mf = new MyPreference(this);
        db =new DBOpera(this);
        goToGetScreenHW();
        MyLogUtil.i("BaseActivity", "screenWidth="+screenWidth+",screenHeight="+screenHeight);
    }

    protected void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void showCustomDialog(String msg) {
        if (custom!= null) {
            custom.setText(msg);
            custom.show();
            // A second call within the second posts another dismiss, and the earlier one still
            // fires, so the dialog can close less than a second after the latest text.
            dialogHandler.postDelayed(run,1000);
        }
    }

    protected void showLoadingDialog() {
        if (loading != null) {
            loading.show();
        }
    }
    protected void showLoadingDialog(String msg) {
        if (loading != null) {
            // This overload needs the loading layout to contain R.id.tv_loadingMsg.
            TextView tv_loadingMsg = ((TextView) loading.findViewById(R.id.tv_loadingMsg));
            tv_loadingMsg.setText(msg);
            loading.show();
        }
    }

    protected void hideLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    protected void hideCustomDialog() {
        if (custom != null ) {
            custom.dismiss();
        }
    }
    protected void goToGetScreenHW(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth =dm.widthPixels;
        screenHeight = dm.heightPixels;

    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 4097 shows a timeout toast and 4096 a parse-error toast. Any code hides the loading
            // dialog, and returning false lets the Handler's own handleMessage run as well.
            case 4097:
                tu.showDefultToast("请求超时");
                break;
            case 4096:
                tu.showDefultToast("解析异常");
                break;

        }
        hideLoadingDialog();
        return false;
    }
    /**
     * Messages sent to baseHandler are routed to handleMessage above.
     */
    protected Handler baseHandler=new Handler(this);
    protected void request(String url, Map<String, String> data,
                           final UIHandler handler) {

        // data is concatenated into the log, so it must not be null.
        MyLogUtil.out("****BaseActivity*****url**"+url+data.toString());
        PostJsonRequest jr = new PostJsonRequest(url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                try {
                    String res = jobj.optString("status");
                    // A status of "ok" goes to onSuccess, and any other non-empty status calls
                    // onFail and hides the loading dialog. A missing or empty status calls neither
                    // and leaves the dialog up.
                    if (!TextUtils.isEmpty(res)) {
                        if (res.equals("ok")) {
                            handler.onSuccess(jobj);
                        } else {
                            handler.onFail();
                            hideLoadingDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a toast and hide the loading dialog but never call
                // the UIHandler.
                error.printStackTrace();
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                hideLoadingDialog();

            }
        });
        request.add(jr);
        request.start();
    }
}
