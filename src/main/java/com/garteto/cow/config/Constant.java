/*
 * Holds app-wide settings as static fields: the database version, session values such as user ID
 * and signing key that are assigned at runtime, server return codes, and request codes for
 * picking, shooting and cropping photos. getInstance lazily creates one shared instance, but every
 * field is static, so reading them needs no instance.
 */
package com.garteto.cow.config;

public class Constant {

    public static int DATA_BASE_DB_VERSION = 1;  // 数据库版本
    /**
     * These start as null and nothing here assigns them, so readers must expect null until other
     * code sets them.
     */
    public static String SIGNKEY;  //签名公钥
    public static String USER_ID;  //用户ID
    public static String PHONE_IMEI;  //手机唯一标识

    public static final String RSAKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQ/4brqOy8brJDCsaXxXJTfUrpOa/6z/L0X+apdDXWw6Ew5jAL3pJu+GxTRr7fm1GQRXRICq4PIgaxYtYi2l4D+1Nkbw7R0jHE9LGW9dfhtf8C1nhixBnz0/3e04G1Xty6ZFLNgykxP3/wKER6yUxbfZpp09ZclBJ83QQo6mkA8wIDAQAB";


    /**
     * Server return codes are strings, so compare them with equals rather than as numbers.
     */
    public static final String TOKEN_OVERDUE = "100097";  //token 过期

    public static final String RETCODE_OK = "0"; // 正常返回值

    public static final String AUTHORITIES = "com.garteto.cow";

    /** 单例 */
    static Constant instance = null;

    public static final class CORP_MODE {

        public static int SYSTEM_CROP = 1;  // 系统裁剪
        public static int CUSTOM_CROP = 2;  // 自定义裁剪

    }

    /**拍照裁剪操作key*/
    public static final class OPE_PICTURE_CODE {

        public static String ROOT_DIR;  // 存储图片跟目录

        /**
         * The values 1 to 5 let a result handler tell which picture action returned, so keep them
         * unique when adding another.
         */
        public static int TAKE_LOCAL_PICTURE = 1;  // 选择本地图片

        public static int TAKE_PHOTO = 2;  // 拍照

        public static int RESULT_REQUEST_CODE = 3;  // 系统裁剪主键值

        public static int CLIP_CODE = 4;  // 自定义裁剪主键值

        public static int TAKE_LOCAL_PICTURE_CROP = 5;  // 选择本地图片并裁剪

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Constant getInstance() {
        if (instance == null)
            instance = new Constant();
        return instance;
    }
}
