/*
 * Lists the pushed messages stored for Constant.USER_ID and counts how many stop being unread
 * while the screen is open. loadMessages queries MessageDao on a pool thread into the shared
 * messages list, then builds the adapter on the main thread through BaseApplication's handler.
 * Tapping an item opens MessageDetailActivity for result with request code 1, and the returned
 * RESULT_OK marks that message read in both the list and the database. Deleting an unread message
 * through the long-press dialog also counts it. The total goes back to the caller as the
 * "read_count" extra on either way out.
 */
package com.garteto.cow.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.base.BaseApplication;
import com.dream.lib.factory.ThreadPoolProxyFactory;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.OnItemLongClickListener;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.MessageAdapter;
import com.garteto.cow.config.Constant;
import com.garteto.cow.jpush.bean.MessageBean;
import com.garteto.cow.jpush.dao.MessageDao;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity<CommonView, CommonPresenter> implements
        View.OnClickListener {
    /**
     * Shared by the loader thread and the adapter. The positions passed to the click listeners
     * index into this list.
     */
    private ArrayList<MessageBean> messages;
    private MessageAdapter adapter;
    private PullToRefreshLayoutTwo refreshLayout;
    private PullableRecycleView listView;
    private MessageDao messageDao;
    /**
     * The last tapped message, set by the item click and read back in onActivityResult to know
     * which entry to mark read.
     */
    private MessageBean msg;
    /**
     * Counts messages that stopped being unread during this visit, whether opened or deleted. It
     * starts at zero for each new activity.
     */
    private int readCount;
    private AlertDialog deleteDialog;

    @Override
    protected void init() {
        bindRefreshListener();
        initData();
    }

    /**
     * The list and the DAO must exist before loadMessages starts its background work, which uses
     * both.
     */
    private void initData() {
        messages = new ArrayList<MessageBean>();
        messageDao = new MessageDao(this);
        loadMessages();
    }

    private void bindRefreshListener() {
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setLeftImageRes(R.mipmap.back)
                .setMiddleTitleText("系统消息")
                .setLeftClickListener(this);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.common_pull_refresh_view;
    }

    @Override
    protected void findView(View v) {
        listView = (PullableRecycleView) v.findViewById(R.id.pull_rcv);
        refreshLayout = (PullToRefreshLayoutTwo) v.findViewById(R.id.pull_refresh_layout);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar left area reacts here, and it returns the same result as the back
        // key.
        if (v.getId() == R.id.titlebar_left_rl) {
            Intent intent = new Intent();
            intent.putExtra("read_count", readCount);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to open a message detail. An already read message is
        // skipped, so it is never counted twice.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (msg.isRead() == false) {
                readCount++;
                msg.setRead(true);
                messageDao.update(msg);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadMessages() {
        showLoadingView();
        ThreadPoolProxyFactory.createCommonThreadPoolProxy().executor(new Runnable() {
            @Override
            public void run() {
                // Contents from an earlier load are cleared before the query. A null or empty
                // result leaves the list empty.
                if (messages.size() > 0) {
                    messages.clear();
                }
                List<MessageBean> list = messageDao.queryAllMessageForUserId(Constant.USER_ID);
                if (list != null && list.size() > 0) {
                    messages.addAll(list);
                }
                // List and view changes are posted to the main thread. The first load creates the
                // adapter, layout manager, divider and listeners; later loads only notify the
                // existing adapter, so listeners and decorations are attached once.
                BaseApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            adapter = new MessageAdapter(mActivity, messages, R.layout.item_message_list);
                            listView.setLayoutManager(new LinearLayoutManager(mContext));
                            listView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                            listView.setAdapter(adapter);
                            // Both pull directions are off, so this list never refreshes or pages
                            // by gesture.
                            listView.setCanPullDown(false);
                            listView.setCanPullUp(false);

                            adapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    msg = messages.get(position);
                                    Intent intent = new Intent(mActivity, MessageDetailActivity.class);
                                    intent.putExtra("title", msg.getMsgTitle());
                                    intent.putExtra("content", msg.getMsgContent());
                                    intent.putExtra("extra", msg.getMsgExtra());
                                    // Started from mActivity with request code 1, so the detail
                                    // screen's RESULT_OK comes back to onActivityResult.
                                    mActivity.startActivityForResult(intent, 1);
                                }
                            });
                            adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                                @Override
                                public void onItemLongClick(int position) {
                                    deleteDialog = new AlertDialog.Builder(mContext)
                                            .setMessage("是否删除？")
                                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Looked up by the position captured at the long
                                                    // press. Example: with two unread messages, opening
                                                    // one and deleting the other leaves readCount at 2.
                                                    MessageBean msg = messages.get(position);
                                                    if (msg.isRead() != true) {
                                                        readCount++;
                                                    }
                                                    // The row is deleted from the database by id first,
                                                    // then removed from the in-memory list at the same
                                                    // position, and only then is the adapter notified.
                                                    messageDao.del(msg.getId());
                                                    messages.remove(position);
                                                    adapter.notifyDataSetChanged();
                                                    deleteDialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteDialog.dismiss();
                                                }
                                            }).create();
                                    deleteDialog.show();
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        showDataView();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the same result as the title-bar back button, so the caller gets the count
        // whichever way the user leaves.
        Intent intent = new Intent();
        intent.putExtra("read_count", readCount);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }

}
