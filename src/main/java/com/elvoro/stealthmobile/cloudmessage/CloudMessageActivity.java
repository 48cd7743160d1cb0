/*
 * Shows the cloud alarm message hub screen, whose two layouts open the push settings screen and
 * the message list screen. onCreate inflates the layout, configures the base title bar, looks up
 * the views and then attaches click listeners, so the view lookup must come before the listeners.
 * onStart hides the whole screen when the device cannot use push or has not registered with
 * Google, and it checks again on every start. Releasing the back key opens the live view screen
 * instead of running the usual back handling.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;

public class CloudMessageActivity extends BaseActivity {

    /**
     * onStart hides or shows this as a whole, based on push support and registration state.
     */
    private View mRootView;// 最外层layout
    private LinearLayout mGotoSetView;// 跳到设置界面
    private LinearLayout mGotoInfoView;// 跳到消息界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloudmessage_activity);
        initViews();
        findView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 判断设备是否支持推送功能
        if (!CloudUtil.isDeviceSupportGCM(this)) {
            mRootView.setVisibility(View.INVISIBLE);
            String str = GlobalApplication.getInstance().getInfoManager()
                    .getErrorStringByID(InfoManager.ERROR_CLOUDMESSAGE_DEVICE_NOT_SUPPORT);
            CustomToast.makeText(this, str, Toast.LENGTH_SHORT).show();
            return;
        }
        // 未注册到Google时隐藏界面
        if (!CloudUtil.isRegisterToGoogle(this)) {
            mRootView.setVisibility(View.INVISIBLE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        // 设置标题
        super.setTitle(R.string.kAlarmManage);
        // 设置toolbar可见性
        super.setToolbarVisible(false);
        // 底部下划线可见性
        super.setUnderBarVisible(false);
        // 右按钮不可见
        super.setRightButtonVisibility(View.INVISIBLE);
    }

    private void findView() {
        mRootView = findViewById(R.id.cloudmessage_main_scroolview);
        // 跳转到设置界面布局
        mGotoSetView = findViewById(R.id.cloudmessage_main_goto_setactivity);
        // 跳转到信息界面布局
        mGotoInfoView = findViewById(R.id.cloudmessage_main_goto_infoactivity);
    }

    private void setListener() {

        mGotoSetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.setClass(CloudMessageActivity.this,
                        CloudSettingActivity.class);
                // The second argument to BaseActivity.startActivity is false here and true for the
                // message list.
                startActivity(i, false);
            }
        });

        mGotoInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(CloudMessageActivity.this, CloudInfoActivity.class);
                startActivity(i, true);
            }
        });
    }

    /**
     * 监听返回键，按返回键时跳转到首页。
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Starts as true, so a handled back key is reported as consumed; other keys return
        // whatever BaseActivity decides.
        boolean rst = true;
        // Only the key-up of BACK is intercepted, and the super call is skipped for it.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_UP) {
            Intent i = new Intent();
            i.setClass(this, RealPlayActivity.class);
            startActivity(i, false);
        } else {
            rst = super.onKeyUp(keyCode, event);
        }
        return rst;
    }

}
