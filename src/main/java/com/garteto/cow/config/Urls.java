/*
 * Builds every server endpoint address as a string when the class loads. The host comes from the
 * system property cow.server, or a fixed default when the property is unset, and apiBase appends
 * the /ptw-app prefix that each path below extends. The fields are computed once during class
 * initialization, so setting the property after the class is loaded does not change them. Most
 * fields are non-final statics that other code could reassign; those marked final cannot change.
 */
package com.garteto.cow.config;

/**
 * 所有请求URL
 */
public class Urls {
    /**
     * 域名
     **/
    private static String serverHost = System.getProperty("cow.server", "http://api.example:8890");

    /**
     * Static initializers run top to bottom, so every URL below already sees apiBase set. A URL
     * moved above this line could not refer to apiBase by its simple name, because that is an
     * illegal forward reference and does not compile. For example, LOGIN is the host, then
     * /ptw-app, then /sys/user/login.
     */
    private static String apiBase = serverHost + "/ptw-app";
    //接口地址

    /**
     * 登录接口
     **/
    public static String LOGIN = apiBase + "/sys/user/login";

    /** 注销登录 **/
    public static String LOGIN_OUT = apiBase + "/sys/user/logout";

    /**
     * ---第一页---
     **/
    /**
     * 用户解/上锁任务列表
     **/
    public static String LOCK_TASK_LIST = apiBase + "/bus/task/getTaskPage";

    /**
     * 获取任务详情
     **/
    public static String TASK_INFO = apiBase + "/bus/task/getTask";

    /**
     * 上下锁任务操作
     **/
    public static String UPDATE_TASK = apiBase + "/bus/task/update";

    /** --上下锁操作时候调用--**/
    public static String UPDATE_LOCK_TASK = apiBase + "/bus/tasklock/saveTaskLock";

    /**
     * 铁锁记录
     **/
    public static String OPE_LOCK_RECORD = apiBase + "/bus/locklog/saveLockLog";

    /**
     * ---第二页---
     **/
    /**
     * 升级
     **/
    public static String CHECK_UPDATE = apiBase + "/sys/version/getVersion";

    /** 上传文件 **/
    public static String UPLOAD_FILE = apiBase + "/app/upload/upload";

    /**
     * ---第三页---
     **/
    /**
     * 用户排行榜
     **/
    public static String USER_RANKING = apiBase + "/bus/task/getLockRank";

    /**
     * 今日工单
     **/
    public static String TODAY_WORK_ORDER_CHART = apiBase + "/bus/task/getTodayTaskChart";

    /**
     * 区域列表
     **/
    public static String AREA_TASK_LIST = apiBase + "/bus/task/getUseLockPage";

    /**
     * 区域锁具占用图
     **/
    public static String AREA_CHART_DATA = apiBase + "/sys/district/selectLockCountByDistrict";
    /**
     * 获取解锁密码
     **/
    public static final String GET_LOCK_PASSWORD = apiBase + "/bus/lock/getLockLog";

    /** 获取用户资料 **/
    public static final String USER_INFO = apiBase + "/sys/user/getUser";

    /**
     * 文档列表
     **/
    public static String DOUCMENT_LIST = apiBase + "/sys/article/list";


    /**
     * 文档详情
     **/
    public static String DOUCMENT_DETAIL = apiBase + "/sys/article/getArticle";

    /**
     * 视频列表
     **/
    public static String VEDIO_LIST = apiBase + "/sys/video/list";

    /** 所有公司列表 **/
    public static final String GET_COMPANY_LIST = apiBase + "/sys/company/getAllCompany";

    /** 提交技术支持问题**/
    public static final String COMMIT_TECH_SUPPORT = apiBase + "/sys/tech/saveTechSupport";

    /** 报警类型列表**/
    public static final String GET_ALARM_TYPE_LIST = apiBase + "/sys/alarmtype/getAlarmTypeList";

    /** 提交报警维护 **/
    public static final String COMMIT_ALARM_REPAIR = apiBase + "/bus/alarm/saveAlarm";

    /** 报警列表 **/
    public static final String GET_ALARM_LIST = apiBase + "/bus/alarm/getAlarmList";

}
