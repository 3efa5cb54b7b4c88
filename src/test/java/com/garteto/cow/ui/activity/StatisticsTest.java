package com.garteto.cow.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.SampleData;

/** The drawer's statistics screens (今日工单, 区域统计, 我的排名) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Kept so tests can edit the server's data or stop it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.pull_view);
        // Both checks are needed: the count can match before any row is laid out, and reading
        // children too early would find none.
        TestBackend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0);
        return rv;
    }

    /** The text of view id in each shown row. */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows that are off screen are missing; the h800dp
        // qualifier makes room for every row.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** The legend under the pie, as name:value. */
    private static List<String> legend(Activity a) {
        ViewGroup box = a.findViewById(R.id.des_container);
        // The legend fills in after the data arrives, so the wait ends at the first child added.
        TestBackend.idleUntil(() -> box.getChildCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            View item = box.getChildAt(i);
            out.add(((TextView) item.findViewById(R.id.name_tv)).getText() + ":" + ((TextView) item.findViewById(R.id.tv_num)).getText());
        }
        return out;
    }

    private static void opensTaskInfo(Activity a, RecyclerView rv, String id) {
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    /**
     * An 800 dp tall screen, so all four rows are laid out and read.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void todayWorkOrdersShowTodaysChartAndTasksOfEveryUser() {
        TodayWorkOrderActivity a = Robolectric.buildActivity(TodayWorkOrderActivity.class).setup().get();
        // The sample data gives 2 not yet accepted, 1 in progress and 1 done today, four rows in
        // all.
        assertEquals(asList("未受理:2", "处理中:1", "已完成:1"), legend(a));
        RecyclerView rv = list(a, 4);
        assertEquals(asList("8号刀闸操作", "1号主变检修", "全类型锁具作业", "7号电缆沟巡视"), texts(rv, R.id.tv_district));
        assertEquals(asList("未受理", "未受理", "处理中", "已完成"), texts(rv, R.id.tv_state));
        // The first row, 8号刀闸操作, opens task T008.
        opensTaskInfo(a, rv, "T008");
        // A pull-down reloads: T001 is no longer today's.
        server.data().tasks.get(0).createTime = "2000-01-01 08:00:00";
        ((PullToRefreshLayoutTwo) a.findViewById(R.id.pull_refresh_layout)).autoRefresh();
        // Waiting for exactly 3 rows holds only once the refreshed reply has landed.
        list(a, 3);
    }

    @Test
    public void todayWorkOrdersWithNoTaskTodaySaySo() {
        String today = LocalDate.now().toString();
        // Every task whose create or update time contains today's date is removed, so no task
        // counts as today's.
        server.data().tasks.removeIf(t -> (t.createTime + t.updateTime).contains(today));
        TodayWorkOrderActivity a = Robolectric.buildActivity(TodayWorkOrderActivity.class).setup().get();
        // The empty view is looked up until it exists, because it appears only after the empty
        // reply.
        TestBackend.idleUntil(() -> a.findViewById(R.id.dsv_empty_tv) != null);
        TextView empty = a.findViewById(R.id.dsv_empty_tv);
        assertEquals("暂无今日工单", empty.getText().toString());
        assertEquals(View.VISIBLE, ((View) empty.getParent()).getVisibility());
        // The legend still lists all three states, each with 0.
        assertEquals(asList("未受理:0", "处理中:0", "已完成:0"), legend(a));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void areaStatisticsShowLocksPerDistrictAndTasksInHandByDistrict() {
        AreaStatisticsActivity a = Robolectric.buildActivity(AreaStatisticsActivity.class).setup().get();
        // Locks per district from the sample data: 3, 2 and 2.
        assertEquals(asList("一车间:3", "二车间:2", "三车间:2"), legend(a));
        RecyclerView rv = list(a, 3);
        assertEquals(asList("全类型锁具作业", "5号挂锁更换", "9号箱变检修"), texts(rv, R.id.tv_district));
        assertEquals(asList("一车间", "三车间", "三车间"), texts(rv, R.id.tv_area));
        opensTaskInfo(a, rv, "T004");

        // With the first screen finished and the server stopped, the second screen's request fails
        // and must show the no-network view.
        a.finish();
        server.stop();
        AreaStatisticsActivity offline = Robolectric.buildActivity(AreaStatisticsActivity.class).setup().get();
        TestBackend.idleUntil(() -> offline.findViewById(R.id.dsv_no_network_view) != null);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.dsv_no_network_view).getVisibility());
    }

    @Test
    public void theRankingPagesByTwentyWithMedalsForTheFirstThree() {
        // Adds u3 to u27, 25 users; with the two sample users that makes 27, more than one page of
        // 20.
        for (int i = 3; i <= 27; i++) {
            SampleData.User u = new SampleData.User();
            u.id = "u" + i;
            u.realName = "用户" + i;
            server.data().users.add(u);
        }
        MyRankingActivity a = Robolectric.buildActivity(MyRankingActivity.class).setup().get();
        RecyclerView rv = list(a, 20);
        // The two sample users lead with counts 4 and 1, and every added user has 0.
        assertEquals(asList("张三", "李四", "用户3", "用户4"), texts(rv, R.id.tv_name).subList(0, 4));
        assertEquals(asList("4", "1", "0", "0"), texts(rv, R.id.tv_count).subList(0, 4));
        // The first three rows show medal images, matched by resource id, and hide the rank text;
        // from the fourth row the rank text shows and the image is hidden.
        int[] medals = {R.mipmap.no_one, R.mipmap.no_two, R.mipmap.no_three};
        for (int i = 0; i < 3; i++) {
            ImageView logo = rv.getChildAt(i).findViewById(R.id.tv_logo);
            assertEquals(medals[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, rv.getChildAt(i).findViewById(R.id.tv_rank).getVisibility());
        }
        assertEquals("第4名", texts(rv, R.id.tv_rank).get(3));
        assertEquals(View.GONE, rv.getChildAt(3).findViewById(R.id.tv_logo).getVisibility());

        // Pull up at the end of the list: page 2 holds the last 7.
        rv.scrollToPosition(19);
        // Lets the scroll to the last of the 20 rows settle, so the list is at its end before the
        // pull.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshLayoutTwo pull = a.findViewById(R.id.pull_refresh_layout);
        // A drag from 10 px above the bottom up to y 10 is a pull-up; the next page's 7 rows bring
        // the count to 27.
        drag(pull, pull.getHeight() - 10, 10);
        list(a, 27);
        rv.scrollToPosition(26);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ranks = texts(rv, R.id.tv_rank);
        assertEquals("第27名", ranks.get(ranks.size() - 1));
        // With all 27 rows loaded, no further pull-up is allowed.
        assertFalse(((com.dream.lib.pulltorefresh.PullableRecycleView) rv).canPullUp());
    }

    /**
     * Sends 12 events: one down, ten moves and one up, all sharing the down time as required. Each
     * move steps y a tenth of the way, and the up repeats the last position; for example, from 500
     * to 10, event 1 is at 451 and events 10 and 11 are at 10.
     */
    private static void drag(View v, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, fromY + (toY - fromY) * Math.min(i, 10) / 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
