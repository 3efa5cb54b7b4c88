/*
 * Tests the document list, the online course grid, the article page and the file preview against a
 * BackendServer that is restarted and logged into before each test. Each screen is opened by
 * clicking a drawer row on a CowActivity and building the screen from the intent that the click
 * starts. listOf then waits for the list to hold the expected number of rows. The tests change the
 * sample data through server.data() to check paging by 20, search by word, empty lists, video
 * playback, and the download and removal of a previewed file.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.util.FileUtil;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import backend.SampleData;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

/** The drawer's documents and online courses, the article page and the online file preview. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsAndCoursesTest {
    private BackendServer server;
    /**
     * The SampleData the server answers from, so changes made here show in the next request.
     */
    private SampleData data;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
        data = server.data();
    }

    private <T extends Activity> ActivityController<T> open(int tile, Class<T> screen) {
        // Builds a new CowActivity on each call; the drawer row's click records the intent that
        // the screen is then built from.
        CowActivity cow = Robolectric.buildActivity(CowActivity.class).setup().get();
        cow.findViewById(tile).performClick();
        return Robolectric.buildActivity(screen, shadowOf(cow).getNextStartedActivity()).setup();
    }

    private static RecyclerView listOf(Activity a, int rows) {
        RecyclerView list = a.findViewById(R.id.pull_view);
        // Waits until the adapter is set, holds exactly the given number of items and has at least
        // one row view laid out, so tests can click getChildAt(0).
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static void search(Activity a, String word, boolean send) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(word);
        // send true submits through the keyboard's send action and false through the search
        // button, so both search paths are used.
        if (send) et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        else a.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void documentsAreSearchedPagedAndOpened() {
        // With 22 added articles plus the sample ones, the first page holds 20 and onLoadMore
        // brings the list to 25.
        for (int i = 0; i < 22; i++) {
            SampleData.Article a = new SampleData.Article();
            a.id = "p" + i;
            a.articleTitle = "规程 " + i;
            a.createTime = data.articles.get(0).createTime;
            data.articles.add(a);
        }
        DocumentCheckActivity doc = open(R.id.rl_document_check, DocumentCheckActivity.class).get();
        listOf(doc, 20);
        doc.onLoadMore(doc.findViewById(R.id.pull_refresh_layout));
        listOf(doc, 25);
        search(doc, "充电", false);
        // The search replaces the paged list with the one article that matches the word.
        RecyclerView list = listOf(doc, 1);
        assertEquals("电子钥匙充电须知", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(doc).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("电子钥匙充电须知", ((TextView) page.findViewById(R.id.titlebar_middle_tv)).getText().toString());
        android.webkit.WebView inner = (android.webkit.WebView) ((WebView) page.findViewById(R.id.web_view)).getView();
        // The page loads the article with loadDataWithBaseURL, and its HTML must equal the content
        // extra that the list put in the intent.
        String html = shadowOf(inner).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("充电") && html.equals(intent.getStringExtra("content")));
        // An empty word sent from the keyboard brings back the full list's first page of 20.
        search(doc, "", true);
        listOf(doc, 20);
    }

    @Test
    public void emptyListsSayWhy() {
        data.articles.clear();
        data.videos.clear();
        Activity doc = open(R.id.rl_document_check, DocumentCheckActivity.class).get();
        Activity courses = open(R.id.rl_online_courses, OnlineCoursesActivity.class).get();
        // Each screen has its own empty text.
        TestBackend.idleUntil(() -> doc.findViewById(R.id.dsv_empty_tv) != null && courses.findViewById(R.id.dsv_empty_tv) != null);
        assertEquals("暂无文档", ((TextView) doc.findViewById(R.id.dsv_empty_tv)).getText().toString());
        assertEquals("在线课程正在更新,请耐心等待", ((TextView) courses.findViewById(R.id.dsv_empty_tv)).getText().toString());
    }

    @Test
    public void searchesShowOverAnEmptyFirstLoadAndPageOnWithTheirWord() {
        String time = data.articles.get(0).createTime;
        data.articles.clear();
        data.videos.clear();
        DocumentCheckActivity doc = open(R.id.rl_document_check, DocumentCheckActivity.class).get();
        OnlineCoursesActivity courses = open(R.id.rl_online_courses, OnlineCoursesActivity.class).get();
        TestBackend.idleUntil(() -> doc.findViewById(R.id.dsv_empty_tv) != null && courses.findViewById(R.id.dsv_empty_tv) != null);
        // Items are added after the empty first loads. 22 of them match each search word and 1
        // does not, so a search fills the first page with 20 and load-more adds 2, which keeps the
        // search word.
        for (int i = 0; i < 23; i++) {
            SampleData.Article a = new SampleData.Article();
            a.id = "p" + i;
            a.articleTitle = (i < 22 ? "规程 " : "须知 ") + i;
            a.createTime = time;
            data.articles.add(a);
            SampleData.Video v = new SampleData.Video();
            v.id = "v" + i;
            v.videoName = (i < 22 ? "培训 " : "演示 ") + i;
            v.createTime = time;
            data.videos.add(v);
        }
        search(doc, "规程", false);
        search(courses, "培训", false);
        listOf(doc, 20);
        listOf(courses, 20);
        doc.onLoadMore(doc.findViewById(R.id.pull_refresh_layout));
        courses.onLoadMore(courses.findViewById(R.id.pull_refresh_layout));
        listOf(doc, 22);
        listOf(courses, 22);
        // A word with no match shows the empty view again after rows had been shown.
        search(doc, "图纸", false);
        TestBackend.idleUntil(() -> doc.findViewById(R.id.dsv_empty_tv).isShown());
        assertEquals("暂无文档", ((TextView) doc.findViewById(R.id.dsv_empty_tv)).getText().toString());
    }

    @Test
    public void coursesShowInTwoColumnsAndPlayFullScreen() {
        ActivityController<OnlineCoursesActivity> c = open(R.id.rl_online_courses, OnlineCoursesActivity.class);
        OnlineCoursesActivity courses = c.get();
        RecyclerView grid = listOf(courses, 2);
        // The courses are laid out in a grid with two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("安全培训：电子钥匙", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        search(courses, "挂锁", false);
        listOf(courses, 1);
        // After the search leaves one course, clicking its cell plays that course's video.
        grid.getChildAt(0).performClick();
        // Off Wi-Fi the player asks first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JCVideoPlayer player = courses.findViewById(JCVideoPlayer.FULLSCREEN_ID);
        assertEquals(server.baseUrl() + "/upload/video/v1.mp4", player.url);
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // The player keeps the time of its last fullscreen exit in CLICK_QUIT_FULLSCREEN_TIME, and
        // zeroing it lets the back press below be handled.
        JCVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        // Back leaves fullscreen without finishing the activity.
        courses.onBackPressed();
        assertNull(courses.findViewById(JCVideoPlayer.FULLSCREEN_ID));
        assertFalse(courses.isFinishing());
        grid.getChildAt(0).performClick();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, JCVideoPlayerManager.getCurrentJcvd().currentState);
        // Plays again, then pausing the activity leaves no current player.
        JCVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        c.pause();
        assertNull(JCVideoPlayerManager.getCurrentJcvd());
    }

    @Test
    public void thePreviewDownloadsTheFileAndDeletesItOnClose() throws Exception {
        // A file served from the server's upload path; the preview saves it under the cache
        // directory with its file name.
        String url = server.baseUrl() + "/upload/company/c1.png";
        ActivityController<OnlineBrowseActivity> c = Robolectric.buildActivity(OnlineBrowseActivity.class, new Intent().putExtra("url", url)).setup();
        File file = new File(FileUtil.getCacheDir() + "c1.png");
        // The progress dialog closes when the download ends.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        byte[] served = new java.net.URL(url).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // Destroying the preview deletes the downloaded copy.
        c.destroy();
        assertFalse(file.exists());
    }
}
