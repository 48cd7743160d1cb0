/*
 * Wraps Environment and StatFs to report external storage state, path and free bytes, and shows a
 * low-space toast through the application's Handler. getFreeSpace checks isCanUseSdCard first and
 * gives 0 when storage is not mounted.
 */
package com.elvoro.stealthmobile.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalApplication;

public class SdCardUtils {

    /** 获取SDcard状态 */
    public static String getSdCardStatus() {
        return Environment.getExternalStorageState();
    }

    /** SDcard可用 */
    public static boolean isCanUseSdCard() {
        boolean result = false;
        try {
            // Only MEDIA_MOUNTED counts; a read-only mount or any exception gives false.
            result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 判断SDcard可用存储容量 */
    public static long getFreeSpace() {
        if (!isCanUseSdCard()) {
            return 0;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free bytes are available blocks times block size, both held as long, for example 1000
        // blocks of 4096 bytes give 4096000.
        return availCount * blockSize;
    }

    /**
     * 获取SDcard路径
     * @return 绝对路径
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public static void insufficiencySpace(final Context context){
        // Posting to the shared Handler lets callers on other threads show the toast; the Context
        // is held until the runnable runs.
        GlobalApplication.getInstance().getHandler().post(new Runnable(){

            @Override
            public void run() {
                CustomToast.makeText(context, R.string.kExternalStoragyInsufficientSpace, Toast.LENGTH_LONG).show();
            }
            
        });
    }

}
