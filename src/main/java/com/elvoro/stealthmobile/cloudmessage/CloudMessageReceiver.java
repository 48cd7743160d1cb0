/*
 * Handles two broadcasts for cloud alarm push messages. A message broadcast carries a type string
 * and a comma-separated ext string. The receiver loads devices from the database if no cloned
 * devices are cached, builds a CloudMessageStruct from both strings, and keeps it only when its
 * serial matches a locally known device. The message then goes to a notification if this app is
 * not in front, or into CloudGlobalManager's shared list if it is. An error broadcast is shown as
 * a toast only while CloudMessageActivity is the top screen.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;

import java.util.ArrayList;

public class CloudMessageReceiver extends BroadcastReceiver {

    /**
     * A new Notifier replaces this for each message that arrives while the app is in the
     * background.
     */
    private Notifier mNotifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.elvoro.SECvision.cloudmessage.CloudMessageReceiver".equals(action)) {

            // 获取推送的消息类型
            String notificationType = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            // 获取推送的ext信息
            String notificationExt = intent
                    .getStringExtra("NOTIFICATION_EXT");
            // When no cloned devices are cached, the device list is filled from the database;
            // initDB is called before the engine is used.
            int deviceNumber = GlobalAppManager.getInstance().getCloneDeviceList().size();
            if (0 == deviceNumber) {
            	ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
            	GlobalAppManager.getInstance().initDB(context);
            	GlobalAppManager.getInstance().getDbEngine().getDeviceList(deviceList, true);
            }
            // ext = device + "," + time + "," + channel + "," + version
            if (null == notificationExt || "".equals(notificationExt)
                    || null == notificationType) {
                return;
            }
            String[] exts = notificationExt.split(",");
            // Fewer than four comma fields, e.g. "serial,time,2" with no version field, drop the
            // message before parseExt indexes the array.
            if (exts == null || exts.length < 4) {
                return;
            }
            // 创建消息对象
            CloudMessageStruct messageStruct = new CloudMessageStruct();
            parseMessageType(context, notificationType, messageStruct);
            // 解析ext并保存一些需要的信息
            try {
                // Bad time or channel text makes parseExt throw, for example a time with no T or
                // no zone sign (index error) or a channel that is not a number (number error);
                // either way the message is dropped without notice.
                CloudMessageStruct.parseExt(notificationExt, messageStruct);
            } catch (IndexOutOfBoundsException e) {
                return;
            } catch (NumberFormatException e) {
                return;
            }

            // 判断设备是不是在本地存在，不存在的话，不处理此消息
            boolean deviceExist = false;
            ArrayList<DeviceInfo> devicelist = GlobalAppManager.getInstance()
                    .getCloneDeviceList();
            // Compares the parsed serial with every cached device; a single match is enough.
            for (DeviceInfo d : devicelist) {
                if (messageStruct.getDeviceSerail().equals(d.getSerialNo())) {
                    deviceExist = true;
                }
            }
            // 如果设备存在
            if (deviceExist) {
                // 如果程序在后台运行，则调用Notifier方法来通知提示有新消息
                if (!CloudUtil.isTopActivity(GlobalApplication.getInstance()
                        .getPackageName(), GlobalApplication.getInstance())) {
                    // 调用Notifier方法并传入数据
                    mNotifier = new Notifier(GlobalApplication.getInstance());
                    mNotifier.nofity(messageStruct);

                } else {// 程序在前台运行
                    // 信息类对象添加此条信息
                    CloudGlobalManager.getInstance().addMessage(messageStruct);
                }
            }
        } else if ("com.elvoro.SECvision.cloudmessage.ERROR_INFO"
                .equals(action)) {
            // 如果是当前栈顶界面
            if (CloudMessageActivity.class.getName().equals(
                    GlobalAppManager.getInstance().getTopActivityName())) {
                // 请求registerID失败的信息
                String errorInfo = intent
                        .getStringExtra("get_registerid_error");
                if (null == errorInfo) {
                    return;
                }
                // 如果获取registerId错误信息为用户需要添加GMail账号，发Toast提示用户
                if ("ACCOUNT_MISSING"
                        .equals(errorInfo.toUpperCase())) {
                    // The error text is compared in upper case, so "account_missing" also selects
                    // the localized prompt to add a Gmail account; any other text is shown as
                    // received.
                    CustomToast.makeText(context,
                            R.string.kNeedGMailAccount, Toast.LENGTH_SHORT).show();
                } else {
                    CustomToast.makeText(context, errorInfo, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    // 消息接收回调接口
    public interface OnReceiveMessageListener {
        public void onUpdate();
    }

    public interface OnReceiveErrorInfoListener {
        public void onError(String errorResult);
    }

    // 将消息类型转换为用户界面显示的字符串
    private void parseMessageType(Context context, String notificationType,
            CloudMessageStruct messageStruct) {
        // For a type that is not recognized, the index stays -1 and the text stays the raw type,
        // so a type such as "face" is displayed as sent.
        int messageTypeIndex = -1;
        String messageType = notificationType;
        // 获取String资源
        Resources resources = context.getResources();
        // 把messageType变为小写
        String lowerType = notificationType.toLowerCase();
        // 判断消息类型的值
        if ("vmd".equals(lowerType)) {
            messageType = resources.getString(R.string.kMotionDetectionAlarm);
            messageTypeIndex = CloudConstant.TYPE_VMD_VALUE;
        } else if ("io".equals(lowerType)) { // 如果是IO
            // 消息
            messageType = resources.getString(R.string.kIOAlarm);
            messageTypeIndex = CloudConstant.TYPE_IO_VALUE;
        } else if ("shelteralarm".equals(lowerType)) {// 如果是IPCamera遮盖报警
            messageType = resources.getString(R.string.kShelterAlarm);
            messageTypeIndex = CloudConstant.TYPE_SHELTERALARM_VALUE;
        } else if ("videoloss".equals(lowerType)) {// 如果是IPCamera信号丢失
            messageType = resources.getString(R.string.kVideoLossAlarm);
            messageTypeIndex = CloudConstant.TYPE_VIDEOLOSS_VALUE;
        } else if ("tamperdetection".equals(lowerType)){// 如果是HDCamera遮盖报警
            // "tamperdetection" maps to the same text and index as "shelteralarm", so cover alarms
            // from both camera kinds look the same in the UI.
            messageType = resources.getString(R.string.kShelterAlarm);
            messageTypeIndex = CloudConstant.TYPE_SHELTERALARM_VALUE;
        }
        messageStruct.setMessageType(messageType);
        messageStruct.setMessageTypeIndex(messageTypeIndex);
    }
}
