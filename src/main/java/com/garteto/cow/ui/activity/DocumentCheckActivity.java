/*
 * Shows a pageable, searchable list of documents requested through DocumentCheckPresenter, and
 * receives the results through the DocumentCheckView callbacks it implements. init wires the
 * search button, the keyboard action and the state view's retry hook, then builds the
 * pull-to-refresh list inside the state view and requests the first page. loadData appends a
 * batch, refresh and searchSuccess replace the list and reset page to 1, and loadMore appends and
 * advances page. A batch of fewer than 20 items turns pull-up loading off. The video player is
 * released on pause and gets the back key first.
 */
package com.garteto.cow.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.dream.lib.util.StringUtil;
import com.dream.lib.view.DiffStateView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.DocumentCheckAdapter;
import com.garteto.cow.bean.DocumentInfoBean;
import com.garteto.cow.presenter.DocumentCheckPresenter;
import com.garteto.cow.util.KeyboardUtil;
import com.garteto.cow.view.DocumentCheckView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class DocumentCheckActivity extends BaseActivity<DocumentCheckView, DocumentCheckPresenter> implements View.OnClickListener, PullToRefreshLayoutTwo.OnRefreshListener, DocumentCheckView {
    private TextView searchButton;
    private EditText searchEdit;
    private PullableRecycleView recyclerView;
    private PullToRefreshLayoutTwo refreshLayout;
    private DiffStateView stateView;
    /**
     * Backing list handed to the adapter in setupAdapter; the callbacks change it in place and
     * then notify the adapter instead of replacing it.
     */
    private List<DocumentInfoBean> documentList = new ArrayList<>();
    private DocumentCheckAdapter adapter;
    /**
     * Number of the last page loaded. onLoadMore asks for page + 1 and only loadMore increments
     * it, so a failed load-more leaves it unchanged and the next pull asks for the same page
     * again; refresh and searchSuccess reset it to 1.
     */
    private int page = 1;
    /**
     * Text of the last submitted search, captured when a search is sent and reused by onLoadMore
     * so that later pages follow the same query.
     */
    private String searchKeyword;
    /**
     * Created lazily on the first search and reused afterwards; searchSuccess and searchFail
     * dismiss it.
     */
    private LoadingProgressDialog progressDialog;

    @Override
    protected void init() {
        // Listeners are bound before initData sends the first request, so the retry hook on the
        // state view is already set when that request goes out.
        bindRefreshListener();
        initData();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity).setMiddleTitleText("文档查询")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_document_check;
    }

    @Override
    protected void findView(View view) {
        searchButton = (TextView) view.findViewById(R.id.tv_search);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        stateView = (DiffStateView) view.findViewById(R.id.diff_state_view_fl);
    }

    @Override
    public DocumentCheckPresenter createPresenter() {
        return new DocumentCheckPresenter();
    }


    private void bindRefreshListener() {
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action, or on a hardware Enter key, for which event
                // is non-null.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter delivers both a down and an up event; the down is consumed here
                    // without searching, so one key press sends one search, on key up, while a
                    // send action with a null event searches at once.
                    if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    KeyboardUtil.hideSoftKeyboard(searchEdit);
                    searchKeyword = searchEdit.getText().toString();
                    if (progressDialog == null) {
                        progressDialog = new LoadingProgressDialog(mContext);
                    }
                    progressDialog.show();
                    // A search always starts again from page 1, with the same arguments as the
                    // search button in onClick.
                    getPresenter().getDocumentList(searchKeyword, 1, false, true);
                    return true;
                }
                return false;
            }
        });

        stateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void errorViewRefresh() {
                // The retry repeats the same pair of calls as initData: state 3, then a request
                // for the current page.
                stateView.setViewState(3);
                getPresenter().getDocumentList(null, page, true, false);
            }

            @Override
            public void emptyViewRefresh() {

            }
        });
    }

    private void initData() {
        initRecyclerView();
        stateView.setViewState(3);
        getPresenter().getDocumentList(null, page, true, false);
        // Pull-down is turned off right after the first request; pull-up is set later from the
        // batch sizes in the callbacks.
        recyclerView.setCanPullDown(false);
    }

    private void initRecyclerView() {
        // The pull-to-refresh list comes from a separate layout and is added as a child of
        // stateView, so recyclerView and refreshLayout exist only after this method runs.
        View view = View.inflate(mContext, R.layout.common_pull_recycler_view, null);
        recyclerView = (PullableRecycleView) view.findViewById(R.id.pull_view);
        refreshLayout = (PullToRefreshLayoutTwo) view.findViewById(R.id.pull_refresh_layout);
        stateView.addView(view);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_search:
                searchKeyword = searchEdit.getText().toString();
                if (progressDialog == null) {
                    progressDialog = new LoadingProgressDialog(mContext);
                }
                progressDialog.show();
                getPresenter().getDocumentList(searchKeyword, 1, false, true);
                break;
        }
    }

    @Override
    public void loadData(List<DocumentInfoBean> data) {
        // A null or empty batch shows state 2 with the empty message and leaves the list
        // untouched.
        if (data == null || data.size() == 0) {
            stateView.setEmptyPromotMsg("暂无文档");
            stateView.setViewState(2);
        } else {
            stateView.setViewState(0);
            // Fewer than 20 items means there is no further page, so pull-up is disabled: 12 items
            // turn it off, while exactly 20 leave it as it was, since this method never re-enables
            // it.
            if (data.size() < 20) {
                recyclerView.setCanPullUp(false);
            }
            documentList.addAll(data);
            setupAdapter();
        }
    }

    private void setupAdapter() {
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new DocumentCheckAdapter(mActivity, documentList, R.layout.item_file_layout);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh(List<DocumentInfoBean> data) {
        if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }
        page = 1;
        refreshLayout.refreshFinish(0);
        if (documentList.size() > 0) {
            documentList.clear();
        }

        if (data == null || data.size() <= 0) {
            stateView.setEmptyPromotMsg("暂无文档");
            stateView.setViewState(2);
        } else {
            // Unlike loadData, both branches set pull-up, so a batch of 20 or more re-enables
            // loading more after an earlier short page turned it off.
            if (data.size() < 20) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            documentList.addAll(data);
        }

        // The adapter may not exist yet if nothing was loaded before, so it is created here;
        // otherwise the in-place change is announced, which also clears old rows when the new
        // batch is empty.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void searchSuccess(List<DocumentInfoBean> data) {
        // Dismisses the dialog shown by the search that produced these results.
        progressDialog.dismiss();
        page = 1;
        if (documentList.size() > 0) {
            documentList.clear();
        }
        // Same replace-and-set-pull-up steps as refresh, but a non-empty result also sets the
        // state view to 0, and the search text is kept.
        if (data != null && data.size() > 0) {
            stateView.setViewState(0);
            if (data.size() < 20) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            documentList.addAll(data);
        } else {
            stateView.setEmptyPromotMsg("暂无文档");
            stateView.setViewState(2);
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
    public void loadMore(List<DocumentInfoBean> data) {
        // page advances even when data is null. Example: from page 1, onLoadMore requests 2, this
        // sets page to 2, and the next pull requests 3.
        page++;
        refreshLayout.loadmoreFinish(0);
        if (data != null) {
            // An empty list is non-null, so it disables pull-up and adds nothing; only a null
            // result sets notData on the layout.
            if (data.size() < 20) {
                recyclerView.setCanPullUp(false);
            }
            documentList.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int errCode) {
        // An errCode of -1 selects state 4; every other code selects state 1.
        if (errCode == -1) {
            stateView.setViewState(4);
        } else {
            stateView.setViewState(1);
        }
    }

    @Override
    public void refreshFail() {
        // Closes the pull header with code 1, where refresh passes 0 after results arrive.
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayoutTwo) {
        showDataView();
        // Pull refresh asks for page 1 with no keyword, so it reloads the list without the search
        // filter.
        getPresenter().getDocumentList(null, 1, false, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayoutTwo) {
        // Asks for the page after the last one loaded, with the keyword of the last search. page
        // itself is only updated in loadMore.
        getPresenter().getDocumentList(searchKeyword, page + 1, false, false);
    }

    @Override
    public void onBackPressed() {
        // When backPress returns true the player has taken the key and the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video when the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

}
