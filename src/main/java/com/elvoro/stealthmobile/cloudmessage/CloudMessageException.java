/*
 * Pairs numeric error codes with message strings for push registration failures, and turns a code
 * into a plain java.lang.Exception that carries the matching message. The class is not itself an
 * exception type. Callers get a new Exception instance from getException on each call.
 */
package com.elvoro.stealthmobile.cloudmessage;

/**
 * 错误信息，用于需要比较详细的错误信息的功能。
 */
public class CloudMessageException {
    // 网络错误
    public static final int EXCEPTION_VALUE_NET_WORK_ERROR = 1;
    public static final String EXCEPTION_STRING_NET_WORK_ERROR = "new work error";
    
    // 获取推送服务器地址和端口失败
    public static final int EXCEPTION_VALUE_GET_PUSH_SERVER_INFO_FAIL = 100;
    public static final String EXCEPTION_STRING_GET_PUSH_SERVER_INFO_FAIL = "get push server info fail";
        
    // 注册推送服务器返回错误
    public static final int EXCEPTION_VALUE_REGISTER_PUSH_RESPONSE_ERROR = 101;
    public static final String EXCEPTION_STRING_REGISTER_PUSH_RESPONSE_ERROR = "register response error";
    
    // 参数错误
    public static final int EXCEPTION_VALUE_PARAMETER_ERROR = 102;
    public static final String EXCEPTION_STRING_PARAMETER_ERROR = "100";
    
    // 内部错误
    public static final int EXCEPTION_VALUE_INTERNAL_ERROR = 103;
    public static final String EXCEPTION_STRING_INTERNAL_ERROR = "101";
    
    /**
     * Never returns null: a known code gets its paired string as the message, so code 100 gives an
     * Exception whose message is the server-info failure text.
     */
    public static Exception getException(int code){
        Exception e = null ;
        switch (code) {
        case EXCEPTION_VALUE_NET_WORK_ERROR:
            e = new Exception(EXCEPTION_STRING_NET_WORK_ERROR);
            break;
            
        case EXCEPTION_VALUE_GET_PUSH_SERVER_INFO_FAIL:
            e = new Exception(EXCEPTION_STRING_GET_PUSH_SERVER_INFO_FAIL);
            break;
            
        case EXCEPTION_VALUE_REGISTER_PUSH_RESPONSE_ERROR:
            e = new Exception(EXCEPTION_STRING_REGISTER_PUSH_RESPONSE_ERROR);
            break;
            
        case EXCEPTION_VALUE_PARAMETER_ERROR:
            e = new Exception(EXCEPTION_STRING_PARAMETER_ERROR);
            break;
            
        case EXCEPTION_VALUE_INTERNAL_ERROR:
            e = new Exception(EXCEPTION_STRING_INTERNAL_ERROR);
            break;

        // An unknown code still produces an Exception, with the numeric code added to its message
        // so the code can be traced.
        default:
            e = new Exception("error valus: " + code);
            break;
        }
        return e ;
    }
    
}
