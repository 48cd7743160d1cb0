/*
 * Gathers constants the app shares: the main screen and grouping enums, Intent extra and
 * saved-device key strings, registration-mode and device-action codes, default ports, stream and
 * quality codes, colors, the live view grid size and the database name and version. Other code
 * compares against these values, so changing a key string or a number changes what is stored,
 * passed or matched.
 */
package com.elvoro.stealthmobile.util;

public class FinalInfo {
	/**
	 * 视图状态
	 */
    public enum MAIN_ACTIVITY_ENUM{
        LIVE,
        PLAYBACK,
        DEVICEMANAGER,
        CLOUDMESSAGE,
        CONFIGURE,
        IMAGEANDRECORD
    }
	
	/**
	 * 分组类型
	 */
    public enum GROUPTYPE{
        FAVORITE,//收藏夹模式
        DEVICE,//设备管理模式
        PLAY_BACK_START_TIME,//回放模式生产时间参数
        PLAY_BACK_END_TIME;//回访模式摧毁时间参数
        
    }
    
	/**
	 * Holds a single space character rather than an empty string, so a check against "" will not
	 * match it.
	 */
	public static final String EMPTY_STRING = " ";
	
	public static final String TRUCK_PACKAGE_NAME = "com.elvoro.SECvision";
	
    // 新功能展示的标志，Intent传递
    public static final String NEW_FEATURE = "new_feature";

    /**
     * 空闲的通道的端口号
     */
    public static final int EMPTY_PORT_VALUE = -1; // 播放库端口是空时使用

    /**
     * 窗格中通道不可用
     */
    public static final int CHANNEL_UNENABLE = 0;

    /**
     * 设备通道类型数字
     */
    public static final int CHANNEL_TYPE_DIGIT = 0;

    /**
     * 设备通道类型模拟
     */
    public static final int CHANNEL_TYPE_ANALOG = 1;

    /**
     * 设备通道类型零通道
     */
    public static final int CHANNEL_TYPE_ZERO = 3;

    /**
     * 同一时间最多可选择的窗口
     */
    public static final int MAX_SELECTED_COUNT = 16;

    /**
     * 最大收藏夹数量
     */
    public static final int MAX_FAVORITE_COUNT = 32;

    /**
     * 默认设备录入通道信息
     */
    public static final int DEFAULT_CHANNEL_COUNT = 0;// 默认通道数

    /**
     * Key under which a device item is passed; sender and receiver must use this same string.
     */
    public static final String DEVICE_ITEM_KEY = "device_item_key";

    /**
     * Same host as EASY_DDNS_DEFAULT_ADDRESS below; the two are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String EASY_DDNS_ADDR = "www.hiddns.com";

    public static final String LOCAL_ZH_CN = "zh_CN";

    /**
     * 处理程序执行的Activity跳转
     */
    public static final String ACTIVITY_JUMP = "ACTIVITY_JUMP";

    /*
     * 记录设备信息到数据库中的字段信息，包括：设备名称、用户名、密码、设备域名/IP地址、端口 /EasyDDns地址、标记EasyDDNS地址
     */
    public static final String SAVED_DEVICE_NAME = "saved_device_name";

    public static final String SAVED_DEVICE_USER_NAME = "saved_device_username";

    /**
     * Saved values are looked up by this exact string, so renaming it would stop finding values
     * already stored under the old key.
     */
    public static final String SAVED_DEVICE_PASSWORD = "saved_device_passeord";

    public static final String SAVED_DEVICE_DOMAIN_ADDRESS = "saved_device_domain_address";

    public static final String SAVED_DEVICE_DOMAIN_PORT = "saved_device_domain_port";

    public static final String SAVED_DEVICE_DDNS_ADDRESS = "saved_device_ddns_address";

    public static final String SAVED_DEVICE_DDNS_MARKER = "saved_device_ddns_marker";

    /**
     * Default ports by registration mode: 80 for EasyDDNS, 8000 for IP or domain and 7071 for IP
     * server.
     */
    public static final int DEFAULT_PORT_EASY_DDNS = 80;

    public static final int DEFAULT_PORT_IP_DOMAIN = 8000;

    public static final int DEFAULT_PORT_IPSERVER = 7071;

    public static final String EASY_DDNS_DEFAULT_ADDRESS = "www.hiddns.com";

    /*
     * (添加、编辑、查看 、其它)设备操作标志（实现UI界面复用） ACTION、REG_MODE、VIEW_LOGIC的KEY值
     */
    public static final String DEVICE_ACTION_KEY = "device_action_key";

    /**
     * Key for the registration mode value, one of the REG_MODE_ codes below.
     */
    public static final String REG_MODE_KEY = "register_type";

    /**
     * 注册模式：EasyDDNS、域名、IP地址（1.0注册示例中的模式数字为：0、1、2）
     */
    public static final int REG_MODE_EASY_DDNS = 0;

    public static final int REG_MODE_IP_DOMAIN = 1;

    public static final int REG_MODE_IPSERVER = 2;

    /**
     * Version 1 numbering differs from the REG_MODE_ codes: 0 is IP here but EasyDDNS there, while
     * 2 is IP server in both, so mode values need mapping between the two schemes rather than
     * copying.
     */
    public static final int VERSION1_IP_MODE = 0;
    
    public static final int VERSION1_DOMAIN_MODE = 1;
    
    public static final int VERSION1_IPSERVER_MODE = 2;
    /**
     * 设备操作类型：编辑、查看、保存、除其外的
     */
    public static final int DEVICE_ACTION_EDIT = 1;

    /**
     * Action codes run from 1 to 4; 0 matches none of them.
     */
    public static final int DEVICE_ACTION_VIEW = 2;

    public static final int DEVICE_ACTION_SAVE = 3;

    public static final int DEVICE_ACTION_EDIT_OTHER = 4;

    /*
     * 图像质量优先级
     */
    public static final int QUALITY_TYPE_CLEAR = 0;

    public static final int QUALITY_TYPE_BALANCE = 1;

    public static final int QUALITY_TYPE_FLUENT = 2;

    /*
     * 主码流和子码流主次
     */
    public static final int MAINSTREAM = 0;

    public static final int SUBSTREAM = 1;

    /*
     * App运行需要的最小SDcard容量，56M
     */
    public static final long SDCARD_MINIMUM_CAPACITY = 56 * 1048576;

    /*
     * 属性筛选 数据库Name字段替换的关键字
     */
    public static final String BRACKET_SMALL_LEFT = "(";

    public static final String BRACKET_SMALL_RIGHT = ")";

    public static final String BRACKET_MIDDLE_LEFT = "[";

    public static final String BRACKET_MIDDLE_RIGHT = "]";

    /*
     * 是否需要重新打开reStartActivity
     */
    public static final String NEED_RESTART_LIVE = "need_restart_live";

    /**
     * 回放模式下选中设备是否有可搜索的文件
     */
    public static final String PLAYBACK_NEED_SEARCH_FILE = "playback_need_open";

    /**
     * 灰色显示
     */
    public static final int GRAY_COLOR = 0xFF666666;

    /**
     * 红色显示
     */
    public static final int RED_COLOR = 0xFFFF0000;

    /**
     * 菜单项黄色高亮显式
     */
    public static final int MENU_TEXT_YELLOW_COLOR = 0xFFED9E05;

    /**
     * 菜单项白色字体显示
     */
    public static final int MENU_TEXT_WHITE_COLOR = 0XFFAAAAAA;
    
    /**
     * LIVEVIEW_ROW times LIVEVIEW_COLUMN gives 2 * 2 = 4 panes, fewer than MAX_SELECTED_COUNT of
     * 16.
     */
    public static final int LIVEVIEW_ROW = 2;
    public static final int LIVEVIEW_COLUMN = 2;
	public static final int DATABASE_VERSION = 3; // 数据库版本号
	public static final String DATABASE_NAME = "database.hik"; // 数据库名称
}
