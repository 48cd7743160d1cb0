/*
 * Static helpers for a video client: touch-area and two-point distance checks, screen metrics
 * (tablet size, status bar height, usable display height), device-time conversion and timestamped
 * image names, caption strings for a play window, external storage paths and free space, and
 * trimming of zero-terminated byte arrays. The methods are independent of each other except that
 * getApplicationDisplayHeight calls getStatusbarHeight. All caption builders share one pattern:
 * the device name, a dash, then the channel name produced by ChannelInfo.getChannelName. updateOSD
 * and showWindowErrorInfo also write the caption straight into the window's info text view.
 */
package com.elvoro.stealthmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hikvision.netsdk.NET_DVR_TIME;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.WindowStruct;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utility {
    public static final String TAG = "Utility";

    /**
     * The bounds are strict, so a point on an edge counts as outside: with orgX 0 and width 100, x
     * of 0 or 100 gives false and 1 to 99 gives true.
     */
    public static boolean isPointerInSpace(int x, int y, int orgX, int orgY, int width, int height) {
        if ((x > orgX) && (x < (orgX + width)) && (y > orgY) && (y < (orgY + height))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Diagonal inches are the pixel diagonal divided by densityDpi, and only more than 6.0 counts
     * as a tablet: 1080x1920 at 480 dpi gives about 2203/480 = 4.59 inches (false), while
     * 1600x2560 at 320 dpi gives about 3019/320 = 9.43 inches (true).
     */
    public static boolean isTablet(DisplayMetrics metric) {
        double diagonalPixel = Math.sqrt(Math.pow(metric.widthPixels, 2) + Math.pow(metric.heightPixels, 2));
        double diagonalInch = diagonalPixel / metric.densityDpi;
        if (diagonalInch > 6.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the platform's internal status_bar_height dimension through reflection and converts
     * it to pixels; any failure along the way (class or field not found, bad value) is caught and
     * leaves the result at 0.
     */
    public static int getStatusbarHeight(Context context) {
        int statusBarHeight = 0;
        Class<?> dimenClass = null;
        Object dimenInstance = null;
        Field field = null;
        int resourceId = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            // The static field holds the resource id as an int, which is turned into a string and
            // parsed back into an int.
            resourceId = Integer.parseInt(field.get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Only values below 10 gain a leading zero, so 7 becomes "07" and 123 stays "123".
     */
    public static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Subtracting 1 maps the struct's month onto Calendar's zero-based month, so a dwMonth of 3
     * becomes index 2, which is March.
     */
    public static Calendar netSDKTimeToCalendar(NET_DVR_TIME timeStruct) {
        return new GregorianCalendar(timeStruct.dwYear, timeStruct.dwMonth - 1,
                timeStruct.dwDay, timeStruct.dwHour, timeStruct.dwMinute, timeStruct.dwSecond);
    }

    public static String getImageName(String sChannelName, String sDeviceName) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millissecond = calendar.get(Calendar.MILLISECOND);
        // One is added to the month because Calendar.MONTH is zero-based; format pads each field
        // to at least two characters, so the milliseconds stay three digits once they reach 100
        // and the stamp length varies.
        String sImageTime = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s", year, Utility.format(month + 1),
                Utility.format(day), Utility.format(hour), Utility.format(minute), Utility.format(second),
                Utility.format(millissecond));
        // The result has no file extension and takes the form "MCU_<channel>_<device>_<stamp>".
        return "MCU" + '_' + sChannelName + '_' + sDeviceName + '_' + sImageTime;
    }

    /**
     * Pads by string length rather than by value, so only a one-character result gets a leading
     * zero.
     */
    public static String format(int num) {
        String str = num + "";
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Each array holds x at index 0 and y at index 1, and the result is the Euclidean distance:
     * (0,0) and (3,4) give 5.
     */
    public static float calTwoPointerSpace(float[] firstPointer, float[] secondPointer) {
        float x = firstPointer[0] - secondPointer[0];
        float y = firstPointer[1] - secondPointer[1];
        return (float) Math.sqrt(x * x + y * y);
    }

    public static String playBackText(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        return strBuffer.toString();
    }

    public static String updateQualityText(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        // Level 3 gets the custom label before the switch is reached, and the other levels map
        // through the FinalInfo constants; a level that matches no case adds no suffix at all.
        if (channelInfo.getAbilityAndStreamInfo().getCurQualityLevel() == 3) {
            strBuffer.append(" (");
            strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.kQualityCustom));
            strBuffer.append(")");
        } else {
            switch (channelInfo.getAbilityAndStreamInfo().getCurQualityLevel()) {
                case FinalInfo.QUALITY_TYPE_CLEAR:
                    strBuffer.append(" (");
                    strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                            .kQuality1));
                    strBuffer.append(")");
                    break;
                case FinalInfo.QUALITY_TYPE_BALANCE:
                    strBuffer.append(" (");
                    strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                            .kQuality2));
                    strBuffer.append(")");
                    break;
                case FinalInfo.QUALITY_TYPE_FLUENT:
                    strBuffer.append(" (");
                    strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                            .kQuality3));
                    strBuffer.append(")");
                    break;
                case 3:
                    strBuffer.append(" (");
                    strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                            .kQualityCustom));
                    strBuffer.append(")");
                    break;
            }
        }
        return strBuffer.toString();
    }

    /**
     * The error state is hidden first so that the plain caption replaces any earlier error text;
     * requestLayout then makes the text view re-measure itself for the new length.
     */
    public static void updateOSD(WindowStruct window, DeviceInfo deviceInfo,
                                 ChannelInfo channelInfo, int resID) {
        // 隐藏错误（异常）信息
        window.showLiveErrorInfo(false);
        String channelNameString = ChannelInfo.getChannelName(channelInfo.getChannelType(),
                channelInfo.getName(), channelInfo.isNameUpdated());
        String deviceNameString = deviceInfo.getName();
        // resID is resolved through the application's resources, so it has to be a string
        // resource.
        String resString = GlobalApplication.getInstance().getResources().getString(resID);
        window.getPlayViewItemContainer().getWindowInfoText()
                .setText(deviceNameString + "-" + channelNameString + " " + resString);
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }

    public static String updateWindowTextStreamConfig(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        strBuffer.append(" ");
        strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                .kModifyingQuality));
        return strBuffer.toString();
    }

    public static String updateWindowTextStreamConfigFail(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        strBuffer.append(" [");
        strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                .kModifyQualityFail));
        strBuffer.append("]");
        return strBuffer.toString();
    }

    public static String updateWindowTextPlayBackFinish(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        strBuffer.append(" ");
        strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string
                .kPlaybackFinished));
        return strBuffer.toString();
    }

    /**
     * Returns null when there is no external storage directory; otherwise it builds
     * "<storage>/<trimmed app_name>/Picture", falls back to a built-in folder name if the resource
     * is missing, and creates the directories. The result of mkdirs is not checked, so the path is
     * returned either way.
     */
    public static String getPicturePath() {
        File sdcardPath = Environment.getExternalStorageDirectory();
        String path = null;
        if (null == sdcardPath) {
            return null;
        }
        String appName = "iVMS";
        try {
            appName = GlobalApplication.getInstance().getResources().getString(R.string
                    .app_name).trim();
        } catch (Resources.NotFoundException e) {

        }
        path = String.format("%1$s/%2$s/Picture", sdcardPath.getPath(), appName);
        CustomLog.printLogI(TAG, "PATH: " + path);
        File file = new File(path);
        if (null != file && !file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /**
     * @Description 判断SD卡是否可用
     * @return boolean 返回类型
     */
    public static boolean isSDCardViable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both factors are widened to long before they are multiplied, so large cards do not overflow:
     * 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
     */
    public static long getSDCardRemainSize() {
        StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory()
                .getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize);
    }

    /**
     * The status bar height is subtracted for phones in portrait and for tablets below
     * HONEYCOMB_MR2; phones in landscape and newer tablets keep the full display height. For
     * example, a display of 1920 with a 72-pixel bar gives 1848.
     */
    public static int getApplicationDisplayHeight(Activity activity, boolean isTablet,
                                                  boolean isLandscape) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        int screenHeight = display.getHeight();
        boolean isNeedSubtractStatusBar = false;
        if (isTablet) {
            if(currentApiVersion < Build.VERSION_CODES.HONEYCOMB_MR2)
                isNeedSubtractStatusBar = true;

        } else {
            if (!isLandscape) {

                isNeedSubtractStatusBar = true;
            }
        }

        if (isNeedSubtractStatusBar) {

            int statusBarHeight = getStatusbarHeight(activity);

            screenHeight = display.getHeight() - statusBarHeight;
        }

        return screenHeight;

    }

    /**
     * Switches the window into its error display and shows "device-channel [error]", then returns
     * that same string to the caller.
     */
    public static String showWindowErrorInfo(WindowStruct window, DeviceInfo deviceInfo,
                                             ChannelInfo channelInfo, String errorString) {
        StringBuffer strBuffer = new StringBuffer();
        String channelName = ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(),
                channelInfo.isNameUpdated());
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        strBuffer.append(" [");
        strBuffer.append(errorString);
        strBuffer.append("]");
        window.showLiveErrorInfo(true);
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());

        return strBuffer.toString();
    }

    /**
     * Copies the bytes that come before the first zero: {65,66,0,67} gives {65,66}, an array with
     * no zero is copied whole, and an empty array or one starting with zero gives null.
     */
    public static byte[] getValidByte(byte[] bytes) {
        int count = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                break;
            } else {
                count += 1;
            }
        }
        if (count == 0) {
            return null;
        }
        byte[] validBytes = new byte[count];
        System.arraycopy(bytes, 0, validBytes, 0, count);
        return validBytes;
    }
}
