/*
 * Turns numeric error codes into user-facing text taken from the app's string resources. A caller
 * builds one instance with a Context and passes each failure code to getErrorStringByID. There are
 * two kinds of code: app-defined constants grouped by feature in the 8000 range, and plain numbers
 * such as 1, 7 or 401 that map to the kNetDvrError strings. Any code without a case yields a
 * generic label followed by the number, so every call returns some text.
 */
package com.elvoro.stealthmobile.info;

import android.content.Context;

import com.elvoro.stealthmobile.R;

public class InfoManager
{
    /**
     * Source of every message. It must be set through the constructor before getErrorStringByID
     * runs, because each branch calls getString on it.
     */
    private Context mContext = null;
    
    /**
     **************** INIT LIVE STREAM FAIL NUMBER ****************
     **/
    public static final int ERROR_PLAYSDK_START_LIVE_FAIL              = 8000;
    /**
     * None of the codes in this block has a case in getErrorStringByID. So 8000, 8002, 8004, 8005
     * and 8011 all come back as the generic label plus the number.
     */
    public static final int ERROR_SURFACE_INVALID                       = 8002;
    public static final int ERROR_DEVICE_NOT_LOGIN                      = 8004;
    public static final int ERROR_CLOSE_BEFORE_OPEN              = 8005;
    public static final int ERROR_PLAYBACK_PLAYSDK_START_FAIL           = 8011;    
    /**
     **************** INIT LIVE TALK FAIL NUMBER (SET 20) ****************
     **/
    public static final int ERROR_TWO_WAY_TALK_EXCEPTION = 8020;
    public static final int ERROR_TWO_WAY_TALK_FAIL      = 8021;
    public static final int ERROR_TWO_WAY_TALK_OCCUPY      = 8022;
    /**
     * 8022 has its own message below, but 8023 has no case and falls through to the generic text.
     */
    public static final int ERROR_TWO_WAY_TALK_AUDIO_ERROR   = 8023;
    /**
     **************** INIT PLAYBACK FAIL NUMBER (SET 10) ****************
     **/ 
    public static final int ERROR_SEARCH_PLAYBACK_FILE_FAIL             = 8010;
    /**
     **************** INITDEVICE FAIL NUMBER (SET 30) ****************
     **/ 
    public static final int ERROR_DEVICE_NAME_NULL  = 8030;
    public static final int ERROR_DEVICE_NAME_EXIST = 8031;
    public static final int ERROR_DEVICE_ADDR_NULL  = 8032;
    public static final int ERROR_SERVER_ADDR_NULL  = 8033;
    public static final int ERROR_DEVICE_ALIAS_NULL = 8034;
    public static final int ERROR_DEVICE_MARK_NULL =  8035;
    public static final int ERROR_PORT_NULL =  8036;
    public static final int ERROR_USER_NAME_NULL =  8037;
    public static final int ERROR_PASSWORD_NULL =  8038;
    public static final int ERROR_PORT_INVALID =  8039;
    public static final int ERROR_DEVICE_EXIST = 8040;
    public static final int ERROR_DEVICE_NUM_FULL = 8041;
    
    /**
     **************** INIT SELECTED FAIL NUMBER (SET 70) **************** 
     **/
    public static final int ERROR_SELECTED_MAX = 8070;
    /**
     **************** INIT FAVORITE FAIL NUMBER (SET 80) **************** 
     **/
    //FAVORITE
    public static final int ERROR_BOOKMARK_NAME_NULL      = 8080;
    public static final int ERROR_BOOKMARK_NAME_EXIST     = 8081;
    public static final int ERROR_BOOKMARK_NUM_FULL       = 8082;
    /**
     * Like 8010 in the playback group, this code has no case, so it is shown as the generic label
     * with 8083.
     */
    public static final int ERROR_FAVORITE_NO_SELECTED_CHANNEL      = 8083;
    /**
     **************** INIT APPLICATION FAIL NUMBER (SET 90) ****************
     **/
    //APPLICATION
    public static final int ERROR_APPLICATION_PASSWORD_NULL   = 8090;
    public static final int ERROR_APPLICATION_OLD_PASSWORD_WRONG   = 8091;
    public static final int ERROR_APPLICATION_PASSWORD_WRONG   = 8092;
    public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH   = 8093;
    /**
     **************** INIT REGISTER FAIL NUMBER (SET 100) ****************
     **/
    //REGISTER
    public static final int ERROR_CLOUDMESSAGE_DEVICE_NOT_SUPPORT   = 8100;
    
    /**
     * Stores the context used for every lookup without checking it, so a null here only surfaces
     * later as a NullPointerException inside getErrorStringByID.
     */
    public InfoManager(Context context)
    {
        mContext = context;
    }
    
    /**
     * Resolves a code with one switch, so the order of the cases does not matter. Several codes
     * share one resource: for example, 8034 and 8035 both give kErrorDdnsIdentityNull, and 8091
     * and 8092 both give kErrorApplicationPasswordWrong.
     */
    public String getErrorStringByID(int errorID)
    {
        String error = null;
        switch (errorID)
        {
            case ERROR_TWO_WAY_TALK_EXCEPTION :
                error = mContext.getString(R.string.kErrorIntercomException);
                break;
            case ERROR_TWO_WAY_TALK_FAIL :
                error = mContext.getString(R.string.kErrorStartIntercomFail);
                break;
            case ERROR_DEVICE_NAME_NULL:
                error = mContext.getString(R.string.kErrorDeviceNameNull);
                break;
            case ERROR_DEVICE_NAME_EXIST: 
                error = mContext.getString(R.string.kErrorDeviceNameExist);
                break;
            case ERROR_DEVICE_ADDR_NULL:
                error = mContext.getString(R.string.kErrorDeviceAddrNull);
                break;
            case ERROR_SERVER_ADDR_NULL:
                error = mContext.getString(R.string.kErrorDdnsAddrNull);
                break;
            // A missing alias and a missing mark report the same missing-identity text.
            case ERROR_DEVICE_ALIAS_NULL:
            case ERROR_DEVICE_MARK_NULL:
                error = mContext.getString(R.string.kErrorDdnsIdentityNull);
                break;
            case ERROR_PORT_NULL:
                error = mContext.getString(R.string.kErrorDevicePortNull);
                break;
            case ERROR_USER_NAME_NULL:
            	error = mContext.getString(R.string.kErrorDeviceUserNameNull);
            	break;
            // A missing device password shows the same resource as
            // ERROR_APPLICATION_PASSWORD_NULL, kErrorApplicationPasswordNull.
            case ERROR_PASSWORD_NULL:
            	error = mContext.getString(R.string.kErrorApplicationPasswordNull);
            	break;
            case ERROR_PORT_INVALID:
            	error = mContext.getString(R.string.kErrorDevicePortRange);
            	break;
            case ERROR_DEVICE_EXIST:
                error = mContext.getString(R.string.kErrorDeviceExist);
                break;
            case ERROR_DEVICE_NUM_FULL:
                error = mContext.getString(R.string.kErrorDeviceNumFull);
                break;
            case ERROR_SELECTED_MAX:
                error = mContext.getString(R.string.kSelectTooManyChannels);
                break;
            case ERROR_BOOKMARK_NAME_NULL:
                error = mContext.getString(R.string.kErrorFavoriteNameNull);
                break;
            case ERROR_BOOKMARK_NAME_EXIST: 
                error = mContext.getString(R.string.kErrorFavoriteNameExist);
                break;
            case ERROR_BOOKMARK_NUM_FULL:
                error = mContext.getString(R.string.kErrorFavoriteNumFull);
                break;
            case ERROR_APPLICATION_PASSWORD_NULL:
                error = mContext.getString(R.string.kErrorApplicationPasswordNull);
                break;
            // Wrong old password and wrong password share one message, so which of the two codes a
            // caller passes does not change the text shown.
            case ERROR_APPLICATION_OLD_PASSWORD_WRONG:
                error = mContext.getString(R.string.kErrorApplicationPasswordWrong);
                break;
            case ERROR_APPLICATION_PASSWORD_WRONG:
                error = mContext.getString(R.string.kErrorApplicationPasswordWrong);
                break;
            case ERROR_APPLICATION_PASSWORD_NOT_MATCH:
                error = mContext.getString(R.string.kErrorApplicationPasswordNotMatch);
                break;
            case ERROR_CLOUDMESSAGE_DEVICE_NOT_SUPPORT:
                error = mContext.getString(R.string.kNonsupportGCM);
                break;
            case ERROR_TWO_WAY_TALK_OCCUPY:
            	error = mContext.getString(R.string.kNetDvrErrorDvrVoiceOpened);
            	break;
            // From here on the cases are small raw numbers outside the 8000 range. They sit in the
            // same switch, so a new constant must not take any of these values, or the duplicate
            // case label will not compile.
            case 1:
                error = mContext.getString(R.string.kNetDvrErrorPasswordError);
                break;
            // 2 and 13 fall through to one permission message. In the same way, 5 and 426 below
            // share the link-limit text.
            case 2:
            case 13:
                error = mContext.getString(R.string.kNetDvrErrorOperNoPermit);
                break;
            case 4:
                error = mContext.getString(R.string.kNetDvrErrorChannelError);
                break;
            case 5:
            case 426:
                error = mContext.getString(R.string.kNetDvrErrorOverMaxLink);
                break;
            case 7:
                error = mContext.getString(R.string.kNetDvrErrorNetworkConnectFail);
                break;
            case 8:
                error = mContext.getString(R.string.kNetDvrErrorNetworkSendError);
                break;
            case 9:
                error = mContext.getString(R.string.kNetDvrErrorNetworkRecvError);
                break;
            case 10:
                error = mContext.getString(R.string.kNetDvrErrorNetworkRecvTimeOut);
                break;
            case 11:
                error = mContext.getString(R.string.kNetDvrErrorNetworkErrorData);
                break;
            case 23:
                error = mContext.getString(R.string.kNetDvrErrorNoSupport);
                break;
            case 52:
                error = mContext.getString(R.string.kNetDvrErrorMaxUserNum);
                break;
            case 96:
                error = mContext.getString(R.string.kNetDvrErrorDdnsDevOffline);
                break;
            case 401:
                error = mContext.getString(R.string.kNetDvrErrorNoEnoughPri);
                break;
            case 1001:
                error = mContext.getString(R.string.kErrorPlaybackNoRecording);
                break;
            // Fallback for every unlisted code: the kErrorCode text, a colon, a space and the
            // number. For example, 8000 gives "<kErrorCode text>: 8000" and -1 gives "<kErrorCode
            // text>: -1".
            default:
                error = mContext.getString(R.string.kErrorCode) + ": " + errorID;
        }
        
        // Every branch assigns error from getString, so the initial null is never what gets
        // returned.
        return error;
    }
}
