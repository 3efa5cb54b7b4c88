/*
 * Wraps seven user-related server calls behind asynchronous requests made through the inherited
 * sendAsyncRequest. Each method either fills a params object and encodes it with JsonEncodeUtil,
 * or uses the overload that takes an explicit HttpMethod.POST and no body, and names the bean
 * class the reply should be parsed into. The anonymous HttpResponseCallback casts the parsed
 * Object to that bean and routes it through its own handleFailure or handleResult helper. Each
 * helper calls either resSuccess or resFailure on the caller's ResponseResult. UserModel declares
 * no fields, so calls share no state here.
 */
package com.garteto.cow.model;

import com.dream.lib.http.callback.HttpResponseCallback;
import com.dream.lib.http.model.HttpModel;
import com.dream.lib.intf.ResponseResult;
import com.garteto.cow.bean.AlarmTypeListResultBean;
import com.garteto.cow.bean.BaseBean;
import com.garteto.cow.bean.CompanyListResutBean;
import com.garteto.cow.bean.LoginResultBean;
import com.garteto.cow.bean.UpdateVersionResultBean;
import com.garteto.cow.bean.UserInfoResultBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.config.Urls;
import com.garteto.cow.params.AlarmRepairParams;
import com.garteto.cow.params.AlarmTypeParams;
import com.garteto.cow.params.CheckUpdateParams;
import com.garteto.cow.params.CommitTechnologyZParams;
import com.garteto.cow.params.LoginParams;
import com.garteto.cow.util.JsonEncodeUtil;

import java.util.List;

/**
 * Description:与用户信息有关的model
 */

public class UserModel extends BaseModel {


    /**
     * 登录
     *
     * @param userName
     * @param password
     * @param callback
     */
    public void login(String userName, String password, final ResponseResult callback) {
        // Values are copied as given; null or empty user name and password are not checked here
        // and reach the encoder unchanged.
        LoginParams params = new LoginParams();
        params.userName = userName;
        params.password = password;
        // The reply is parsed into LoginResultBean, and the anonymous callback below is its only
        // consumer.
        sendAsyncRequest(Urls.LOGIN, JsonEncodeUtil.encode(params), LoginResultBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                // The cast only lets the typed helper accept the result; handleFailure ignores it
                // and reports just errorCode and reason.
                handleFailure(errorCode, reason, (LoginResultBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (LoginResultBean) result);
            }

            public void handleFailure(int errorCode, String reason, LoginResultBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, LoginResultBean result) {
                // Business success is decided by the reply's code field, not by statusCode, so a
                // reply whose code differs from Constant.RETCODE_OK becomes a failure even though
                // onSuccess fired; result and result.code must be non-null here because code is
                // the receiver of equals.
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    // Unlike the other methods, login passes the whole LoginResultBean to the
                    // caller rather than a data field.
                    callback.resSuccess(result);
                } else {
                    // The failure carries the statusCode that onSuccess received, paired with the
                    // server's msg; if onSuccess got 200, the caller sees resFailure(200, msg).
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 获取当前用户信息
     *
     * @param callback
     */
    public void getUserInfo(final ResponseResult callback) {
        // No params object is built; this overload sends a POST with no encoded body.
        sendAsyncRequest(HttpModel.HttpMethod.POST, Urls.USER_INFO, UserInfoResultBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (UserInfoResultBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (UserInfoResultBean) result);
            }

            public void handleFailure(int errorCode, String reason, UserInfoResultBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, UserInfoResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    // Only result.data is passed on, so the caller receives the payload without
                    // the wrapper's code and msg.
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 检查更新
     *
     * @param callback
     */
    public void checkUpdateVersion(final ResponseResult callback) {
        CheckUpdateParams params = new CheckUpdateParams();
        // Sends "1", which the comment on CheckUpdateParams.terminalType marks as the Android
        // terminal.
        params.terminalType = "1";
        sendAsyncRequest(Urls.CHECK_UPDATE, JsonEncodeUtil.encode(params), UpdateVersionResultBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (UpdateVersionResultBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (UpdateVersionResultBean) result);
            }

            public void handleFailure(int errorCode, String reason, UpdateVersionResultBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, UpdateVersionResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 获取企业列表
     *
     * @param callback
     */
    public void getAllCompany(final ResponseResult callback) {
        // Same bodiless POST pattern as getUserInfo; only the data of the parsed
        // CompanyListResutBean reaches the caller.
        sendAsyncRequest(HttpModel.HttpMethod.POST, Urls.GET_COMPANY_LIST, CompanyListResutBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (CompanyListResutBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (CompanyListResutBean) result);
            }

            public void handleFailure(int errorCode, String reason, CompanyListResutBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, CompanyListResutBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 提交我要技术支援
     *
     * @param companyId
     * @param companyName
     * @param tel
     * @param questionDesc
     * @param callback
     */
    public void commitTechnologyZ(String companyId, String companyName, String tel, String questionDesc, final ResponseResult callback) {
        CommitTechnologyZParams params = new CommitTechnologyZParams();
        params.companyId = companyId;
        params.companyName = companyName;
        params.tel = tel;
        params.questionDesc = questionDesc;
        // The reply is parsed as a plain BaseBean, whose code and msg are the only fields read
        // below.
        sendAsyncRequest(Urls.COMMIT_TECH_SUPPORT, JsonEncodeUtil.encode(params), BaseBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (BaseBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (BaseBean) result);
            }

            public void handleFailure(int errorCode, String reason, BaseBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, BaseBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    // On success the caller receives the server's msg string as the result,
                    // because no payload field is read from BaseBean.
                    callback.resSuccess(result.msg);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 获取报警类型列表
     *
     * @param callback
     */
    public void getAlarmTypeList(final ResponseResult callback) {
        AlarmTypeParams params = new AlarmTypeParams();
        // alarmTypeName is set to an empty string instead of being left null; no name is taken
        // from the caller.
        params.alarmTypeName = "";
        sendAsyncRequest(Urls.GET_ALARM_TYPE_LIST, JsonEncodeUtil.encode(params), AlarmTypeListResultBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (AlarmTypeListResultBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (AlarmTypeListResultBean) result);
            }

            public void handleFailure(int errorCode, String reason, AlarmTypeListResultBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, AlarmTypeListResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


    /**
     * 提交报警维修问题
     *
     * @param alarmTypeId
     * @param questionDesc
     * @param photosIds
     * @param callback
     */
    public void commitAlarmRepair(String alarmTypeId, String questionDesc, List<String> photosIds, final ResponseResult callback) {
        AlarmRepairParams params = new AlarmRepairParams();
        params.alarmTypeId = alarmTypeId;
        params.questionDesc = questionDesc;
        // The list reference is stored as given and encoded on the next line; a null list is not
        // replaced.
        params.photosIds = photosIds;
        sendAsyncRequest(Urls.COMMIT_ALARM_REPAIR, JsonEncodeUtil.encode(params), BaseBean.class, new HttpResponseCallback() {
            @Override
            public void onFailure(int errorCode, String reason, Object result) {
                handleFailure(errorCode, reason, (BaseBean) result);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                handleResult(statusCode, (BaseBean) result);
            }

            public void handleFailure(int errorCode, String reason, BaseBean result) {
                callback.resFailure(errorCode, reason);
            }

            public void handleResult(int statusCode, BaseBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {//成功
                    // As in commitTechnologyZ, success delivers result.msg rather than a data
                    // payload.
                    callback.resSuccess(result.msg);
                } else {
                    callback.resFailure(statusCode, result.msg);
                }
            }
        });
    }


}
