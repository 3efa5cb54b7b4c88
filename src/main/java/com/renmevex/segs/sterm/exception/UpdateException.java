/*
 * Checked exception for failures during an update, built with no message, a message, or a message
 * plus a cause. The static constants are fixed message texts. They cover timeouts, file and
 * data-send errors, write, erase and address checks, integrity and hash checks, and mode, version
 * and device lookups. When one is passed to a message constructor, getMessage returns that exact
 * text.
 */
package com.renmevex.segs.sterm.exception;

public class UpdateException extends Exception {

    /**
     * Leaves the message null, so getMessage returns null.
     */
    public UpdateException() {
    }

    public UpdateException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause, so its stack trace prints after this one.
     */
    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public static final String TIME_OUT_EXCEPTION = "time out exception!";
    public static final String FILE_NOT_EXIST = "file is not exist!";
    public static final String UNKNOWN_ERROR = "unknown error";
    public static final String DATA_WRITE_ERROR = "data send error!";
    /**
     * The constants prefixed DUI_ cover sequence, write, erase and address checks.
     */
    public static final String DUI_SEQ_ERROR = "seq error!";
    public static final String DUI_WRITE_SIZE_ERROR = "write size error!";
    public static final String DUI_WRITE_CHECK_ERROR = "write check error!";
    public static final String DUI_WRITE_SEQ_ERROR = "write seq error!";
    public static final String DUI_WRITE_BLANK_ERROR = "write blank error!";
    public static final String DUI_ERASE_PARAM_ERROR = "erase param error!";
    public static final String DUI_ADDR_ERROR = "address error!";
    public static final String CHECK_INTEGRITY_ERROR = "check integrity error!";
    public static final String HASH_CHECK_ERROR = "hash check error!";
    public static final String UPGRADE_FAIL = "upgrade fail!";
    public static final String ERASE_FLASH_ERROR = "erase flash error!";
    public static final String UPDATE_VERSION_ERROR = "update version error!";
    public static final String UPDATE_MODE_ERROR = "update mode error!";
    public static final String LOCK_DISCONNECT = "lock disconnect!";
    public static final String UPDATE_TYPE_ERROR = "update type error!";
    public static final String ECHO_TEST_FAIL = "echo test fail!";
    public static final String GET_MAX_SEGMENT_FAIL = "get max segment fail!";
    public static final String DEVICE_MODE_UNKNOWN = "device mode unknown!";
    public static final String CHANGE_MODE_ERROR = "change mode error!";
    public static final String GET_VERSION_FAIL = "get version fail!";
    public static final String DEVICE_TYPE_GET_FAIL = "device type get fail!";
    public static final String DEVICE_NOT_EXIST = "device not exist!";


}
