/*
 * Drives LockTaskModel, UserModel and LoginPresenter over HTTP against a BackendServer that is
 * restarted before each test. TestBackend.await turns a model's callback into a Reply, and the
 * tests assert its ok, res, code and reason. Most tests first log in through TestBackend.login so
 * that the stored token is accepted by the routes. The tests cover login, task lists and state
 * changes, lock records, file upload, statistics, lock passwords, article and video search,
 * support and repair requests, and the failure codes.
 */
package com.garteto.cow.model;

import static com.garteto.cow.TestBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.TestBackend;
import com.garteto.cow.TestBackend.Reply;
import com.garteto.cow.bean.AlarmTypeInfoBean;
import com.garteto.cow.bean.ChartInfoBean;
import com.garteto.cow.bean.CompanyInfoBean;
import com.garteto.cow.bean.DocumentListInfoBean;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.bean.FingerPasswordInfoBean;
import com.garteto.cow.bean.LockInfoBean;
import com.garteto.cow.bean.RankingListInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.bean.TaskListBean;
import com.garteto.cow.bean.VideoListInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** The app's models against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendModelsTest {
    /**
     * Replaced in setUp; the last test stops it to get the reply for a call that cannot connect.
     */
    private BackendServer server;
    /**
     * JUnit builds a new test instance for each test, so each test gets fresh models.
     */
    private final LockTaskModel tasks = new LockTaskModel();
    private final UserModel users = new UserModel();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.restart();
    }

    @Test
    public void loginKeepsTheServersUserIdAndTokenAndAWrongPasswordShowsItsMessage() {
        // login takes an Activity, so Robolectric builds one and takes it through setup so the
        // presenter's toast can show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter();
        presenter.login(activity, "zhangsan", "654321");
        // The login reply arrives asynchronously, so the test waits until a toast appears.
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login stores no token.
        assertEquals(null, SharedPreferencesUtil.getString(UIUtil.getContext(), "token"));

        presenter.login(activity, "zhangsan", "123456");
        // The second attempt uses the right password, and the wait ends once a token is in shared
        // preferences.
        TestBackend.idleUntil(() -> SharedPreferencesUtil.getString(UIUtil.getContext(), "token") != null);
        // The user id from the server's reply is kept both in Constant.USER_ID and in shared
        // preferences under user_id.
        assertEquals("u1", Constant.USER_ID);
        assertEquals("u1", SharedPreferencesUtil.getString(UIUtil.getContext(), "user_id"));
        // The stored token opens the other routes.
        assertTrue(await(cb -> users.getUserInfo(cb)).ok);
    }

    @Test
    public void taskListsFilterByStatePageAndCount() {
        TestBackend.login("zhangsan", "123456");
        // The status-0 list is read as page 1 and page 2 with a page size of 2: the three waiting
        // tasks split into two rows and then one, and total stays 3.
        TaskListBean first = (TaskListBean) await(cb -> tasks.getLockTaskList(null, "0", 1, 2, null, null, cb)).res;
        TaskListBean second = (TaskListBean) await(cb -> tasks.getLockTaskList(null, "0", 2, 2, null, null, cb)).res;
        assertEquals(3, first.total);
        assertEquals(2, first.records.size());
        assertEquals(1, second.records.size());
        // The state filter is passed as the string "0", while each record's status is an int.
        for (TaskInfoBean t : first.records) assertEquals(0, t.status);
        // Status "2" selects the finished list, which holds two tasks in the sample data.
        TaskListBean finished = (TaskListBean) await(cb -> tasks.getLockTaskList(null, "2", 1, 10, null, null, cb)).res;
        assertEquals(2, finished.total);
    }

    @Test
    public void acceptThenFinishMovesATaskBetweenLists() {
        TestBackend.login("zhangsan", "123456");
        // updateTask sets a task's status: 1 moves T001 from the waiting list to the handling list
        // and 2 moves it on to finished. ids() reads both lists to check each end of each move.
        assertTrue(await(cb -> tasks.updateTask("T001", 1, cb)).ok);
        assertTrue(ids(1).contains("T001"));
        assertFalse(ids(0).contains("T001"));
        assertTrue(await(cb -> tasks.updateTask("T001", 2, cb)).ok);
        assertTrue(ids(2).contains("T001"));
        assertFalse(ids(1).contains("T001"));
    }

    @Test
    public void aSavedRecordAndACompletedLockShowInTheirTask() {
        TestBackend.login("zhangsan", "123456");
        // Saves an operation record for lock L03 of task T004 with operType 1 and a photo URL.
        // getTaskInfo later returns it as the last entry of lockLogList.
        assertTrue(await(cb -> tasks.saveOpeLockRecord("imei", "u1", "张三", "T004", "k1", "K000001",
                "L03", "LC0003", 1, "http://photo/1.jpg", cb)).ok);
        // updateLockState marks TL043 completed, and the loop below expects the L03 entry of the
        // task's lockList to show isCompleted 1.
        assertTrue(await(cb -> tasks.updateLockState("TL043", 1, cb)).ok);
        TaskInfoBean task = (TaskInfoBean) await(cb -> tasks.getTaskInfo("T004", cb)).res;
        LockInfoBean log = task.lockLogList.get(task.lockLogList.size() - 1);
        assertEquals("LC0003", log.lockCode);
        assertEquals(1, log.operType);
        assertEquals("http://photo/1.jpg", log.taskPhotoUrl);
        for (LockInfoBean lock : task.lockList) {
            if ("L03".equals(lock.lockId)) assertEquals(1, lock.isCompleted);
        }
        // Completing a lock leaves the list's length unchanged: T004 still has seven locks.
        assertEquals(7, task.lockList.size());
    }

    @Test
    public void anUploadedFileIsServedAtItsUrl() throws Exception {
        TestBackend.login("zhangsan", "123456");
        // A five-byte temp file is uploaded and then fetched from the returned URL, and the bytes
        // must match exactly.
        File photo = File.createTempFile("lock", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        FileInfoBean info = (FileInfoBean) await(cb -> tasks.uploadImage("100", photo.getPath(), cb)).res;
        assertFalse(info.fileId.isEmpty());
        try (InputStream in = new URL(info.url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void statisticsAreCountedFromTheTasksAndRecords() {
        TestBackend.login("zhangsan", "123456");
        RankingListInfoBean rank = (RankingListInfoBean) await(cb -> tasks.getUserRankingList(1, 10, cb)).res;
        // Ranks start at 1 and are ordered by count with the highest first; only the first two
        // entries are compared.
        assertEquals(1, rank.records.get(0).rank);
        assertTrue(rank.records.get(0).count >= rank.records.get(1).count);
        List<ChartInfoBean> today = (List<ChartInfoBean>) await(cb -> tasks.getTodayWorkOrderChartData(cb)).res;
        assertEquals(3, today.size());
        List<ChartInfoBean> areas = (List<ChartInfoBean>) await(cb -> tasks.getAreaChartData(cb)).res;
        assertFalse(areas.isEmpty());
        // getAreaTaskList pages like the task list: three tasks in all, and page 1 with a size of
        // 2 returns two of them.
        TaskListBean inUse = (TaskListBean) await(cb -> tasks.getAreaTaskList(1, 2, cb)).res;
        assertEquals(3, inUse.total);
        assertEquals(2, inUse.records.size());
    }

    @Test
    public void aLockPasswordIsFoundByMac() {
        TestBackend.login("zhangsan", "123456");
        FingerPasswordInfoBean key = (FingerPasswordInfoBean) await(cb -> tasks.getLockPassword("D0:5A:00:00:00:05", cb)).res;
        // The password for a known MAC is a comma-separated list of 16 values, and an unknown MAC
        // gets a reply that is not ok.
        assertEquals(16, key.lockPassword.split(",").length);
        Reply unknown = await(cb -> tasks.getLockPassword("00:00:00:00:00:00", cb));
        assertFalse(unknown.ok);
    }

    @Test
    public void articlesAndVideosAreSearchedByName() {
        TestBackend.login("zhangsan", "123456");
        // The search word matches one article title, and that record carries a creation time.
        DocumentListInfoBean docs = (DocumentListInfoBean) await(cb -> tasks.getDocumentList("挂锁", 1, 10, cb)).res;
        assertEquals(1, docs.total);
        assertEquals("蓝牙挂锁使用说明", docs.records.get(0).articleTitle);
        assertTrue(docs.records.get(0).createTime != null);
        VideoListInfoBean videos = (VideoListInfoBean) await(cb -> tasks.getVedioList("电子钥匙", 1, 10, cb)).res;
        assertEquals(1, videos.total);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void supportAndRepairRequestsAreFiled() {
        TestBackend.login("zhangsan", "123456");
        List<CompanyInfoBean> companies = (List<CompanyInfoBean>) await(cb -> users.getAllCompany(cb)).res;
        CompanyInfoBean company = companies.get(0);
        // Uses the first company from getAllCompany so that the request names a company the server
        // knows.
        assertTrue(await(cb -> users.commitTechnologyZ(company.id, company.companyName, "13800000001", "锁打不开", cb)).ok);
        List<AlarmTypeInfoBean> types = (List<AlarmTypeInfoBean>) await(cb -> users.getAlarmTypeList(cb)).res;
        assertEquals(4, types.size());
        assertTrue(await(cb -> users.commitAlarmRepair(types.get(0).id, "锁芯卡住", Collections.emptyList(), cb)).ok);
        // An alarm type id the server does not know is refused.
        assertFalse(await(cb -> users.commitAlarmRepair("nope", "锁芯卡住", Collections.emptyList(), cb)).ok);
    }

    @Test
    public void failuresReportNoServerAMissingTokenAndAnUnknownTask() {
        // Before any login there is no token, so the call fails with the login-expired message as
        // its reason.
        Reply noToken = await(cb -> tasks.getTaskInfo("T004", cb));
        assertFalse(noToken.ok);
        assertEquals("登录已过期，请重新登录", noToken.reason);

        TestBackend.login("zhangsan", "123456");
        Reply unknown = await(cb -> tasks.getTaskInfo("T999", cb));
        assertFalse(unknown.ok);
        // An unknown task id fails with code 200. The HTTP call went through but the reply is not
        // ok, which tells this case apart from a connection failure.
        assertEquals(200, unknown.code);

        server.stop();
        Reply down = await(cb -> tasks.getTaskInfo("T004", cb));
        // With the server stopped the call cannot connect, and the Reply carries code -1.
        assertEquals(-1, down.code);
    }

    /**
     * Collects the ids in page 1, size 20, of the given status's list; that size is larger than
     * any of the sample lists used here.
     */
    private List<String> ids(int status) {
        TaskListBean list = (TaskListBean) await(cb -> tasks.getLockTaskList(null, String.valueOf(status), 1, 20, null, null, cb)).res;
        List<String> ids = new java.util.ArrayList<>();
        for (TaskInfoBean t : list.records) ids.add(t.id);
        return ids;
    }
}
