/*
 * Builds and sends the app's requests for lock tasks, operation records, uploads, rankings,
 * charts, documents, videos and passwords, each through the inherited sendAsyncRequest so
 * BaseModel adds the token header. Every method fills a parameter object, wraps the caller's
 * ResponseResult in an HttpResponseCallback, and sends the request. A transport failure reaches
 * resFailure with the HTTP code and error text. A parsed response whose code equals
 * Constant.RETCODE_OK reaches resSuccess with one chosen part of the bean; any other code reaches
 * resFailure with the server's msg. Several parameter objects live in fields and are reused across
 * calls.
 */
package com.garteto.cow.model;

import com.dream.lib.http.callback.HttpResponseCallback;
import com.dream.lib.http.model.HttpModel;
import com.dream.lib.intf.ResponseResult;
import com.garteto.cow.bean.BaseBean;
import com.garteto.cow.bean.ChartResultBean;
import com.garteto.cow.bean.DocumentListResultBean;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.bean.FingerPasswordResultBean;
import com.garteto.cow.bean.RankingListResultBean;
import com.garteto.cow.bean.TaskInfoResutBean;
import com.garteto.cow.bean.TaskResultBean;
import com.garteto.cow.bean.VideoListResultBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.config.Urls;
import com.garteto.cow.params.AreaTaskListParams;
import com.garteto.cow.params.DocumentListParams;
import com.garteto.cow.params.FormParam;
import com.garteto.cow.params.OnlineCoursesParams;
import com.garteto.cow.params.OpeLockRecordParams;
import com.garteto.cow.params.PagePrams;
import com.garteto.cow.params.TaskListParams;
import com.garteto.cow.params.UpdateLockStateParams;
import com.garteto.cow.params.UpdateTaskParams;
import com.garteto.cow.util.JsonEncodeUtil;

import java.io.File;

public class LockTaskModel extends BaseModel {

    /**
     * Created on the first getLockTaskList call and reused after that; all six fields set there
     * are rewritten on each call, so no earlier value is carried into a later request.
     */
    private TaskListParams taskListParams;
    /**
     * Reused by updateLockState; its id and isCompleted are rewritten on every call.
     */
    private UpdateLockStateParams updateLockStateParams;
    /**
     * Paging object for getUserRankingList, which fills only page and limit.
     */
    private PagePrams pagePrams;
    /**
     * Reused by getAreaTaskList, which always sets isOrderByDistrict to "1".
     */
    private AreaTaskListParams areaTaskListParams;
    /**
     * Reused by getDocumentList; articleTitle, page and limit are overwritten on every call.
     */
    private DocumentListParams documentListParams;
    /**
     * Reused by getVedioList with the same pattern of overwriting videoName, page and limit.
     */
    private OnlineCoursesParams onlineCoursesParams;

    /**
     * 获取开锁任务列表
     *
     * @param districtId 区域id
     * @param status     任务状态
     * @param page       页号
     * @param limit      每页条数
     * @param searchDate 检索日期
     * @param isAll      是否查询全部
     * @param callback
     */
    public void getLockTaskList(String districtId, String status, int page, int limit, String searchDate, String isAll, ResponseResult callback) {
        // Lazy creation means the model keeps one TaskListParams for its whole lifetime instead of
        // making a new one per request.
        if (taskListParams == null)
            taskListParams = new TaskListParams();

        taskListParams.districtId = districtId;
        taskListParams.status = status;
        taskListParams.page = page;
        taskListParams.limit = limit;
        taskListParams.searchDate = searchDate;
        taskListParams.isAll = isAll;

        // Both outcomes go through handleResult and handleFailure, plain helpers declared inside
        // this anonymous callback rather than overrides.
        HttpResponseCallback<TaskResultBean> httpcallback = new HttpResponseCallback<TaskResultBean>() {
            @Override
            public void onSuccess(int responseCode, TaskResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, TaskResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, TaskResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, TaskResultBean result) {
                // An HTTP success still carries an application code; only RETCODE_OK passes
                // result.data on, and any other code reports the server msg along with the HTTP
                // response code.
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // The parameters are JSON-encoded into the request; this overload takes no explicit
        // HttpMethod.
        sendAsyncRequest(Urls.LOCK_TASK_LIST, JsonEncodeUtil.encode(taskListParams), TaskResultBean.class, httpcallback);
    }

    /**
     * 获取开锁任务详情
     *
     * @param id       开锁任务id
     * @param callback
     */
    public void getTaskInfo(String id, ResponseResult callback) {
        // Uses the same callback pattern as the task list, but a success passes on result.task
        // rather than a data field.
        HttpResponseCallback<TaskInfoResutBean> httpcallback = new HttpResponseCallback<TaskInfoResutBean>() {
            @Override
            public void onSuccess(int responseCode, TaskInfoResutBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, TaskInfoResutBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, TaskInfoResutBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, TaskInfoResutBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.task);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // The id becomes a path segment, so id "42" gives the TASK_INFO address followed by "/42",
        // sent as a GET with no encoded parameters.
        sendAsyncRequest(HttpModel.HttpMethod.GET, Urls.TASK_INFO + "/" + id, TaskInfoResutBean.class, httpcallback);
    }

    /**
     * 开始结束开锁任务
     *
     * @param id       开锁任务id
     * @param status   1：开始   2：结束
     * @param callback
     */
    public void updateTask(String id, int status, ResponseResult callback) {
        // Makes a fresh params object on every call, unlike the list methods, which reuse a field.
        UpdateTaskParams params = new UpdateTaskParams();
        params.id = id;
        params.status = status;

        HttpResponseCallback<BaseBean> httpcallback = new HttpResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(int responseCode, BaseBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, BaseBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, BaseBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, BaseBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // On success the caller receives the server's msg string as the result object,
                    // not a data payload.
                    callback.resSuccess(result.msg);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.UPDATE_TASK, JsonEncodeUtil.encode(params), BaseBean.class, httpcallback);
    }

    /**
     * 保存开关锁记录
     */
    public void saveOpeLockRecord(String terminal, String userId, String userName, String taskId, String keyId, String keyCode,
                                  String lockId, String lockCode, int operType, String taskPhotoUrl, ResponseResult callback) {
        // A new record object per call; all ten values, including terminal, taskId and
        // taskPhotoUrl, go into one JSON body alongside the user, key and lock identifiers.
        OpeLockRecordParams params = new OpeLockRecordParams();

        params.userId = userId;
        params.userName = userName;
        params.keyId = keyId;
        params.keyCode = keyCode;
        params.lockId = lockId;
        params.lockCode = lockCode;
        params.operType = operType;
        params.taskId = taskId;
        params.terminal = terminal;
        params.taskPhotoUrl =taskPhotoUrl;

        HttpResponseCallback<BaseBean> httpcallback = new HttpResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(int responseCode, BaseBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, BaseBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, BaseBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, BaseBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // As in updateTask, a success passes back only result.msg.
                    callback.resSuccess(result.msg);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.OPE_LOCK_RECORD, JsonEncodeUtil.encode(params), BaseBean.class, httpcallback);
    }


    /**
     * 更改任务状态
     *
     * @param id          任务id
     * @param isCompleted 是否完成
     * @param callback
     */
    public void updateLockState(String id, int isCompleted, ResponseResult callback) {
        // The params field is reused; setting both fields on each call overwrites any earlier id
        // and flag.
        if (updateLockStateParams == null)
            updateLockStateParams = new UpdateLockStateParams();

        updateLockStateParams.id = id;
        updateLockStateParams.isCompleted = isCompleted;

        HttpResponseCallback<BaseBean> httpcallback = new HttpResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(int responseCode, BaseBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, BaseBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, BaseBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, BaseBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.msg);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // Sent to UPDATE_LOCK_TASK, a different address from the UPDATE_TASK used by updateTask.
        sendAsyncRequest(Urls.UPDATE_LOCK_TASK, JsonEncodeUtil.encode(updateLockStateParams), BaseBean.class, httpcallback);
    }

    /**
     * 拍照上传图片
     *
     * @param callback
     */
    public void uploadImage(String modulesType, String filePath, ResponseResult callback) {
        // Only modulesType goes into the encoded parameters; the image itself travels as the File
        // argument of the send call.
        FormParam params = new FormParam();
        params.modulesType = modulesType;

        HttpResponseCallback<FileInfoBean> httpcallback = new HttpResponseCallback<FileInfoBean>() {
            @Override
            public void onSuccess(int responseCode, FileInfoBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, FileInfoBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, FileInfoBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, FileInfoBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // A success passes on the whole FileInfoBean rather than one of its fields, so
                    // the caller reads the upload details from the bean.
                    callback.resSuccess(result);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // new File(filePath) only builds a path object; whether the file exists is left to the
        // send call.
        sendAsyncRequest(Urls.UPLOAD_FILE, JsonEncodeUtil.encode(params), new File(filePath), FileInfoBean.class, httpcallback);
    }


    /**
     * 获取我的排行榜
     */
    public void getUserRankingList(int page, int limit, ResponseResult callback) {
        // page and limit go straight into the reused object without a range check, so values such
        // as 0 or a negative limit are sent as given.
        if (pagePrams == null)
            pagePrams = new PagePrams();
        pagePrams.page = page;
        pagePrams.limit = limit;

        HttpResponseCallback<RankingListResultBean> httpcallback = new HttpResponseCallback<RankingListResultBean>() {
            @Override
            public void onSuccess(int responseCode, RankingListResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, RankingListResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, RankingListResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, RankingListResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.USER_RANKING, JsonEncodeUtil.encode(pagePrams), RankingListResultBean.class, httpcallback);
    }

    /**
     * 今日作业现场
     *
     * @param callback
     */
    public void getTodayWorkOrderChartData(ResponseResult callback) {
        // Sends no parameters; the result's data field is what reaches the caller on success.
        HttpResponseCallback<ChartResultBean> httpcallback = new HttpResponseCallback<ChartResultBean>() {
            @Override
            public void onSuccess(int responseCode, ChartResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, ChartResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, ChartResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, ChartResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // A bare GET to the chart address with no encoded body.
        sendAsyncRequest(HttpModel.HttpMethod.GET, Urls.TODAY_WORK_ORDER_CHART, ChartResultBean.class, httpcallback);
    }

    /**
     * 获取车间现场
     */
    public void getAreaTaskList(int page, int limit, ResponseResult callback) {
        if (areaTaskListParams == null)
            areaTaskListParams = new AreaTaskListParams();
        areaTaskListParams.page = page;
        areaTaskListParams.limit = limit;
        // Fixed to "1" on every call, so callers cannot turn district ordering off through this
        // method.
        areaTaskListParams.isOrderByDistrict = "1";

        HttpResponseCallback<TaskResultBean> httpcallback = new HttpResponseCallback<TaskResultBean>() {
            @Override
            public void onSuccess(int responseCode, TaskResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, TaskResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, TaskResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, TaskResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // Shares TaskResultBean and its data field with getLockTaskList, so both
                    // callers receive the same shape of result.
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.AREA_TASK_LIST, JsonEncodeUtil.encode(areaTaskListParams), TaskResultBean.class, httpcallback);
    }

    /**
     * 车间图表
     *
     * @param callback
     */
    public void getAreaChartData(ResponseResult callback) {
        HttpResponseCallback<ChartResultBean> httpcallback = new HttpResponseCallback<ChartResultBean>() {
            @Override
            public void onSuccess(int responseCode, ChartResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, ChartResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, ChartResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, ChartResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // An explicit POST without encoded parameters, unlike the list methods, which pass encoded
        // JSON.
        sendAsyncRequest(HttpModel.HttpMethod.POST, Urls.AREA_CHART_DATA, ChartResultBean.class, httpcallback);
    }

    /**
     * 文档列表
     *
     * @param articleTitle 模糊搜索关键字
     *                     （可空不传值）
     * @param page         页号（非必传）
     * @param limit        页数（非必传）
     * @param callback
     */
    public void getDocumentList(String articleTitle, int page, int limit, ResponseResult callback) {
        if (documentListParams == null)
            documentListParams = new DocumentListParams();

        documentListParams.articleTitle = articleTitle;
        documentListParams.page = page;
        documentListParams.limit = limit;

        HttpResponseCallback<DocumentListResultBean> httpcallback = new HttpResponseCallback<DocumentListResultBean>() {
            @Override
            public void onSuccess(int responseCode, DocumentListResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, DocumentListResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, DocumentListResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, DocumentListResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // The document list payload is result.page, not the result.data field that
                    // most other methods pass on.
                    callback.resSuccess(result.page);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.DOUCMENT_LIST, JsonEncodeUtil.encode(documentListParams), DocumentListResultBean.class, httpcallback);
    }


    /**
     * 获取视频列表
     *
     * @param videoName 模糊搜索关键字
     *                  （可空不传值）
     * @param page      页号（非必传）
     * @param limit     页数（非必传）
     * @param callback
     */
    public void getVedioList(String videoName, int page, int limit, ResponseResult callback) {
        if (onlineCoursesParams == null)
            onlineCoursesParams = new OnlineCoursesParams();
        // Like the document list, this overwrites the search text and paging on the reused object
        // before encoding.
        onlineCoursesParams.videoName = videoName;
        onlineCoursesParams.page = page;
        onlineCoursesParams.limit = limit;

        HttpResponseCallback<VideoListResultBean> httpcallback = new HttpResponseCallback<VideoListResultBean>() {
            @Override
            public void onSuccess(int responseCode, VideoListResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, VideoListResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, VideoListResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, VideoListResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    // On success result.data is passed on; other codes report the server msg.
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        sendAsyncRequest(Urls.VEDIO_LIST, JsonEncodeUtil.encode(onlineCoursesParams), VideoListResultBean.class, httpcallback);
    }

    /**
     * 车站指纹密码
     *
     * @param districtId 所选车站id
     * @param callback
     */
    public void getLockPassword(String districtId, ResponseResult callback) {
        HttpResponseCallback<FingerPasswordResultBean> httpcallback = new HttpResponseCallback<FingerPasswordResultBean>() {
            @Override
            public void onSuccess(int responseCode, FingerPasswordResultBean result) {
                handleResult(responseCode, result);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg, FingerPasswordResultBean result) {
                handleFailure(responseCode, errorMsg, result);
            }

            public void handleFailure(int responseCode, String errorMsg, FingerPasswordResultBean result) {

                callback.resFailure(responseCode, errorMsg);
            }

            public void handleResult(int responseCode, FingerPasswordResultBean result) {
                if (result.code.equals(Constant.RETCODE_OK)) {
                    callback.resSuccess(result.data);
                } else {
                    callback.resFailure(responseCode, result.msg);
                }
            }
        };
        // districtId becomes a path segment after GET_LOCK_PASSWORD, in the same way as the id in
        // getTaskInfo, and the request is sent as a GET.
        sendAsyncRequest(HttpModel.HttpMethod.GET, Urls.GET_LOCK_PASSWORD + "/" + districtId, FingerPasswordResultBean.class, httpcallback);
    }

}
