/*
 * Searches a device's recorded files for one channel in a time window through the HCNetSDK find
 * calls and keeps the results. searchFile first clears earlier state and opens a find handle. It
 * then polls NET_DVR_FindNextFile_V30 until a finishing status, clips each file's times to the
 * window, and closes the handle. The found files, the earliest start and latest stop among them,
 * the requested window and the last status or SDK error code stay in fields. The getters read them
 * until the next search or reset.
 */
package com.elvoro.stealthmobile.playback;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.Utility;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @description 设备端文件搜索
 *
 */
public class FileSearch
{

    private static final String TAG = "FileSearch";

    private Calendar mStartCalendar;
    private Calendar mStopCalendar;
    /**
     * Earliest clipped start among found files; null when nothing was found.
     */
    private Calendar mFirstFileStartTime;
    /**
     * Latest clipped stop among found files; null when nothing was found.
     */
    private Calendar mLastFileEndTime;
    private List<FileInfo> mFileList = new LinkedList<FileInfo>();
    /**
     * Last find status or SDK error code; -1 until a search sets it, and reset leaves it
     * untouched.
     */
    private int mLastInfoCode = -1;

    public Calendar getStartCalendar()
    {
        return mStartCalendar;
    }

    public Calendar getStopCalendar()
    {
        return mStopCalendar;
    }

    /**
     * Clears the window, the bounds and the list but not mLastInfoCode; the list object stays the
     * same, so a list obtained earlier from getFileList empties too.
     */
    public void reset()
    {
        CustomLog.printLogI(TAG, "clearCalendar");
        mStartCalendar = null;
        mStopCalendar = null;
        mFirstFileStartTime = null;
        mLastFileEndTime = null;
        mFileList.clear();
    }

    public Calendar getFirstFileStartTime()
    {
        return mFirstFileStartTime;
    }

    public Calendar getLastFileStopTime()
    {
        return mLastFileEndTime;
    }

    public boolean searchFile(int loginId, int channelNumber, Calendar startCalendar, Calendar stopCalendar)
    {
        // Each search starts from empty results, so nothing from a previous window carries over.
        reset();
        mStartCalendar = startCalendar;
        mStopCalendar = stopCalendar;
        HCNetSDK hCNetSDK = HCNetSDK.getInstance();
        NET_DVR_FILECOND fileCond = new NET_DVR_FILECOND();
        fileCond.lChannel = channelNumber;
        fileCond.dwFileType = 0xff;
        fileCond.dwIsLocked = 0xff;
        fileCond.dwUseCardNo = 0;
        fileCond.struStartTime.dwYear = startCalendar.get(Calendar.YEAR);
        // Calendar months run from 0 and the SDK's from 1: March is MONTH 2 and goes out as 3.
        fileCond.struStartTime.dwMonth = startCalendar.get(Calendar.MONTH) + 1;
        fileCond.struStartTime.dwDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        fileCond.struStartTime.dwHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        fileCond.struStartTime.dwMinute = startCalendar.get(Calendar.MINUTE);
        fileCond.struStartTime.dwSecond = startCalendar.get(Calendar.SECOND);

        fileCond.struStopTime.dwYear = stopCalendar.get(Calendar.YEAR);
        fileCond.struStopTime.dwMonth = stopCalendar.get(Calendar.MONTH) + 1;
        fileCond.struStopTime.dwDay = stopCalendar.get(Calendar.DAY_OF_MONTH);
        fileCond.struStopTime.dwHour = stopCalendar.get(Calendar.HOUR_OF_DAY);
        fileCond.struStopTime.dwMinute = stopCalendar.get(Calendar.MINUTE);
        fileCond.struStopTime.dwSecond = stopCalendar.get(Calendar.SECOND);
        CustomLog.printLogI(TAG, "Start Year: " + fileCond.struStartTime.dwYear + " Start Month: "
                + fileCond.struStartTime.dwMonth + " Start Day: " + fileCond.struStartTime.dwDay
                + " Start Hour: " + fileCond.struStartTime.dwHour + " Start Minute: "
                + fileCond.struStartTime.dwMinute);
        CustomLog.printLogI(TAG, "End Year: " + fileCond.struStopTime.dwYear + " End Month: "
                + fileCond.struStopTime.dwMonth + " End Day:" + fileCond.struStopTime.dwDay
                + " End Hour: " + fileCond.struStopTime.dwHour + " End Minute: "
                + fileCond.struStopTime.dwMinute);
        // Returns a find handle, or -1 when the search could not start; in that case the SDK error
        // is stored and false is returned.
        int lFindFile = hCNetSDK.NET_DVR_FindFile_V30(loginId, fileCond);
        boolean result = false;
        if (-1 != lFindFile)
        {
            NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30();
            boolean find = true;
            while (find)
            {
                int findStatus = hCNetSDK.NET_DVR_FindNextFile_V30(lFindFile, findData);
                // Stored first; the error branch below overwrites it with the SDK error code.
                setLastInfoCode(findStatus);
                // 1000: a file was found
                if (1000 == findStatus)
                {
                    Calendar fileStartTime = Utility.netSDKTimeToCalendar(findData.struStartTime);
                    Calendar fileStopTime = Utility.netSDKTimeToCalendar(findData.struStopTime);

                    // Clips the file to the requested window: with a 10:00 to 11:00 window, a file
                    // from 09:50 to 10:20 is kept as 10:00 to 10:20.
                    if (fileStartTime.before(startCalendar))
                    {
                        fileStartTime.setTime(startCalendar.getTime());
                    }

                    if (fileStopTime.after(stopCalendar))
                    {
                        fileStopTime.setTime(stopCalendar.getTime());
                    }
                    mFileList.add(new FileInfo(findData.byFileType, fileStartTime, fileStopTime));
                    // Any found file makes the result true, even if the loop later stops on 1001
                    // or an error status; only an interrupt sets it back to false.
                    result = true;
                    // Tracks the earliest start and latest stop across all files, whatever order
                    // the device returns them in.
                    if (null == mFirstFileStartTime)
                    {
                        mFirstFileStartTime = fileStartTime;
                    }
                    else if (fileStartTime.before(mFirstFileStartTime))
                    {
                        mFirstFileStartTime = fileStartTime;
                    }

                    if (null == mLastFileEndTime)
                    {
                        mLastFileEndTime = fileStopTime;
                    }
                    else if (fileStopTime.after(mLastFileEndTime))
                    {
                        mLastFileEndTime = fileStopTime;
                    }
                }
                // 1001: no file found
                else if (1001 == findStatus)
                {
                    find = false;
                }
                // 1002: still searching, poll again shortly
                else if (1002 == findStatus)
                {
                    try
                    {
                        // The loop polls without a limit; it only ends on another status or an
                        // interrupt, which is kept for the caller and fails the search.
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        result = false;
                        find = false;
                    }
                }
                // 1003: no more files
                else if (1003 == findStatus)
                {
                    // End of results gives true even when no file was found.
                    result = true;
                    find = false;
                }
                else
                {
                    CustomLog.printLogE(TAG, "NET_DVR_FindNextFile_V30 failed, error: " + hCNetSDK.NET_DVR_GetLastError());
                    find = false;
                    setLastInfoCode(hCNetSDK.NET_DVR_GetLastError());
                }
            }

            // Reached on every exit from the loop, so an opened handle is always closed.
            hCNetSDK.NET_DVR_FindClose_V30(lFindFile);
        }
        else
        {
            setLastInfoCode(hCNetSDK.NET_DVR_GetLastError());
        }

        return result;
    }

    public int getFileCount()
    {
        return mFileList.size();
    }

    public List<FileInfo> getFileList()
    {
        // Returns the live list, not a copy; the next search or reset clears it in place.
        return mFileList;
    }

    public void setLastInfoCode(int error)
    {
        mLastInfoCode = error;
    }

    public int getLastInfoCode()
    {
        return mLastInfoCode;
    }

}
