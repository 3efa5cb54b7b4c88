/*
 * Shows a paged two-column grid of course videos inside a DiffStateView and lets the user search
 * it by keyword. Every request goes through the presenter's getVideoList(keyword, page, flag,
 * flag). The presenter answers through the view callbacks (loadData, refresh, searchSuccess,
 * loadMore and their fail methods). Those callbacks rewrite the shared videoList and pageIndex and
 * switch the state view. The code treats 20 as a full page: any shorter page turns off pull-up
 * loading. init relies on findView having already filled searchView, searchEdit and stateView.
 */
package com.garteto.cow.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.dream.lib.util.StringUtil;
import com.dream.lib.view.DiffStateView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.OnlineCourseAdapter;
import com.garteto.cow.bean.VideoInfoBean;
import com.garteto.cow.presenter.OnlineCoursesPresenter;
import com.garteto.cow.util.KeyboardUtil;
import com.garteto.cow.view.OnlineCoursesView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class OnlineCoursesActivity extends BaseActivity<OnlineCoursesView, OnlineCoursesPresenter> implements View.OnClickListener, PullToRefreshLayoutTwo.OnRefreshListener, OnlineCoursesView {

    private TextView searchView;
    private EditText searchEdit;

    /**
     * Holds every item currently shown. The callbacks change this list in place and then notify
     * the adapter that was built on it, instead of building a new adapter each time.
     */
    private List<VideoInfoBean> videoList = new ArrayList<>();
    private PullableRecycleView recyclerView;
    private PullToRefreshLayoutTwo refreshLayout;
    private OnlineCourseAdapter adapter;
    /**
     * Last page successfully shown, starting at 1. Only loadMore advances it. refresh and
     * searchSuccess reset it to 1.
     */
    private int pageIndex = 1;

    private LoadingProgressDialog progressDialog;
    /**
     * Text of the last search. onLoadMore sends it with the next page number, so paging continues
     * whatever was last searched.
     */
    private String keyword;

    private DiffStateView stateView;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_online_courses;
    }

    @Override
    protected void init() {
        bindRefreshListener();
        loadInitialData();
    }

    @Override
    protected void initTitle() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(mActivity);
        titleBarHelper.setMiddleTitleText("在线课程")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        searchView = (TextView) view.findViewById(R.id.tv_search);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        stateView = (DiffStateView) view.findViewById(R.id.diff_state_view_fl);
    }

    @Override
    public OnlineCoursesPresenter createPresenter() {
        return new OnlineCoursesPresenter();
    }

    private void bindRefreshListener() {
        searchView.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's send action or a hardware Enter key. Enter arrives
                // as a down event and then an up event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Down events are consumed without searching, so one Enter press sends a
                    // single request, on key-up.
                    if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    KeyboardUtil.hideSoftKeyboard(searchEdit);
                    keyword = searchEdit.getText().toString();

                    // The loading dialog is created on first use and then reused. The search
                    // button in onClick shares it.
                    if (progressDialog == null) {
                        progressDialog = new LoadingProgressDialog(mContext);
                    }
                    progressDialog.show();

                    // A new search always starts from page 1, using the same arguments as the
                    // search button.
                    getPresenter().getVideoList(keyword, 1, false, true);

                    return true;
                }

                return false;
            }
        });

        stateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void errorViewRefresh() {
                // State 3 is the request view, as in loadInitialData. The retry repeats the
                // first-load call with no keyword and the current pageIndex.
                stateView.setViewState(3);
                getPresenter().getVideoList(null, pageIndex, true, false);
            }

            @Override
            public void emptyViewRefresh() {

            }
        });
    }

    private void loadInitialData() {
        // Must run first, because it creates recyclerView and refreshLayout, which the next lines
        // and every callback use.
        addContentView();
        /* 显示请求视图*/
        stateView.setViewState(3);
        getPresenter().getVideoList(null, pageIndex, true, false);
        // Pull-down starts disabled. No other line in this class calls setCanPullDown.
        recyclerView.setCanPullDown(false);
    }

    /**
     * 添加刷新视图
     */
    private void addContentView() {
        View view = View.inflate(mContext, R.layout.common_pull_recycler_view, null);
        recyclerView = (PullableRecycleView) view.findViewById(R.id.pull_view);
        refreshLayout = (PullToRefreshLayoutTwo) view.findViewById(R.id.pull_refresh_layout);
        // The pull-to-refresh list sits inside the state view, so the state view can swap it for
        // its empty, error or loading views.
        stateView.addView(view);

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_search:
                keyword = searchEdit.getText().toString();
                if (progressDialog == null) {
                    progressDialog = new LoadingProgressDialog(mContext);
                }
                progressDialog.show();
                getPresenter().getVideoList(keyword, 1, false, true);

                break;
        }
    }

    @Override
    public void loadData(List<VideoInfoBean> list) {
        // A null or empty first page shows empty state 2 with an update message, and no adapter is
        // built.
        if (list == null || list.size() == 0) {
            stateView.setEmptyPromotMsg("在线课程正在更新,请耐心等待");
            stateView.setViewState(2);
        } else {
            stateView.setViewState(0);
            // A short page means no further pages exist. For example, 12 items turns pull-up off,
            // while exactly 20 leaves it as it was.
            if (list.size() < 20) {
                recyclerView.setCanPullUp(false);
            }

            videoList.addAll(list);
            setupAdapter();

        }
    }

    /**
     * Each call installs a new grid layout manager and a new adapter over videoList.
     */
    private void setupAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        adapter = new OnlineCourseAdapter(mActivity, videoList, R.layout.item_video_layout);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void refresh(List<VideoInfoBean> list) {
        // Clears the search box because a pull-down refresh asks for the list without a keyword
        // (see onRefresh).
        if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }

        pageIndex = 1;
        // Code 0 here and 1 in refreshFail tell the layout whether the refresh succeeded.
        refreshLayout.refreshFinish(0);
        if (videoList.size() > 0) {
            videoList.clear();
        }

        // Unlike loadData, this sets pull-up both ways, so a full page re-enables loading more
        // after an earlier short page.
        if (list != null && list.size() > 0) {
            if (list.size() < 20) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            videoList.addAll(list);

        } else {
            stateView.setEmptyPromotMsg("在线课程正在更新,请耐心等待");
            stateView.setViewState(2);
        }

        // The adapter is still null when the first load was empty or failed, so it is created here
        // instead of notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void searchSuccess(List<VideoInfoBean> list) {
        progressDialog.dismiss();

        // A search result replaces the list and restarts paging from page 1.
        pageIndex = 1;
        if (videoList.size() > 0) {
            videoList.clear();
        }

        // An empty result leaves the list cleared but does not change the state view, so the grid
        // simply shows nothing.
        if (list != null && list.size() > 0) {
            stateView.setViewState(0);
            if (list.size() < 20) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            videoList.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void searchFail() {
        progressDialog.dismiss();
    }

    @Override
    public void loadMore(List<VideoInfoBean> list) {
        // The page number advances only when a page actually arrives, so a failed load-more asks
        // for the same page again.
        pageIndex += 1;
        refreshLayout.loadmoreFinish(0);

        // A non-null empty list adds nothing and turns pull-up off, because 0 is less than 20.
        // Null instead marks the layout as having no more data.
        if (list != null) {
            if (list.size() < 20) {
                recyclerView.setCanPullUp(false);
            }
            videoList.addAll(list);
            adapter.notifyDataSetChanged();

        } else {
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int code) {
        // Code -1 shows state 4, and any other code shows error state 1. ReceiverTaskActivity also
        // treats -1 as its no-network case.
        if (code == -1) {
            stateView.setViewState(4);
        } else {
            stateView.setViewState(1);
        }
    }

    @Override
    public void refreshFail() {
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullLayout) {
        showDataView();
        // A refresh always asks for page 1 with no keyword.
        getPresenter().getVideoList(null, 1, false, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullLayout) {
        // This requests the next page, with the keyword of the last search, without changing
        // pageIndex; loadMore advances it only when the page arrives.
        getPresenter().getVideoList(keyword, pageIndex + 1, false, false);
    }


    @Override
    public void onBackPressed() {
        // If the video player reports that it handled the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases all video playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}
