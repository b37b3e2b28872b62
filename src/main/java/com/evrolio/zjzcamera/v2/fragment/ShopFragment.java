/*
 * Shows the saved photo history as a two-column grid, with an empty-state message when there is
 * nothing to show. onViewCreated wires the views, then the adapter and its item callbacks, then
 * loads the list from PhotoHistoryManager; each step uses fields set by the one before. Favorite
 * toggles and deletes go to the manager first and change the screen only when it reports success.
 * The list is reloaded on every resume and after the detail screen returns OK.
 */
package com.evrolio.zjzcamera.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.PhotoHistoryDetailActivity;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.adapter.PhotoHistoryAdapter;
import com.evrolio.zjzcamera.database.PhotoHistoryManager;
import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.v2.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

/**
 * 历史记录Fragment
 */
public class ShopFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private PhotoHistoryAdapter adapter;
    private PhotoHistoryManager historyManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBackPressed() {
        // Runs the base handling, then forwards the back press to the host activity.
        super.onBackPressed();
        getActivity().onBackPressed();
    }

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_history_home, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews sets recyclerView, which initData needs for setAdapter. loadHistoryData needs
        // both adapter and historyManager, which initData sets.
        initViews(view);
        initData();
        loadHistoryData();
    }

    private void initViews(View view) {
        QMUITopBarLayout mineTopBar = view.findViewById(R.id.mine_topbar);
        View innerView = view.findViewById(R.id.inner_view);
        recyclerView = view.findViewById(R.id.rv_history);
        emptyView = view.findViewById(R.id.tv_empty);
        // The title view sits inside inner_view, and both lookups are null-checked, so a layout
        // without them still loads.
        if (innerView != null) {
            TextView titleView = innerView.findViewById(R.id.tv_title);
            if (titleView != null) {
                titleView.setText("历史记录");
            }
        }

        // 设置RecyclerView布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
    }

    private void initData() {
        // 初始化数据管理器
        historyManager = PhotoHistoryManager.getInstance(getContext());
        
        // 初始化适配器
        adapter = new PhotoHistoryAdapter(getContext());
        adapter.setOnItemClickListener(new PhotoHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PhotoHistory history) {
                // 跳转到详情页面
                openHistoryDetail(history);
            }

            @Override
            public void onFavoriteClick(PhotoHistory history) {
                // 切换收藏状态
                toggleFavorite(history);
            }

            @Override
            public void onDeleteClick(PhotoHistory history) {
                // 删除历史记录
                deleteHistory(history);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载历史记录数据
     */
    private void loadHistoryData() {
        // The whole adapter list is replaced on each call, then the empty check toggles the grid
        // and the empty text. For example, deleting the only entry leaves zero items and switches
        // to the message.
        List<PhotoHistory> historyList = historyManager.getAllHistory();
        adapter.setHistoryList(historyList);
        
        // 显示/隐藏空状态
        if (historyList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("还没有历史记录\n快去制作你的第一张证件照吧！");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开历史记录详情页面
     */
    private void openHistoryDetail(PhotoHistory history) {
        Intent intent = new Intent(getContext(), PhotoHistoryDetailActivity.class);
        intent.putExtra("history_id", history.getId());
        // Request code 1001 is matched in onActivityResult to reload the list after the detail
        // screen closes.
        startActivityForResult(intent, 1001);
    }

    /**
     * 切换收藏状态
     */
    private void toggleFavorite(PhotoHistory history) {
        // The local item flips only after the manager accepts the new value, so a failed write
        // leaves the favorite state unchanged. The whole grid is then redrawn.
        boolean newFavoriteStatus = !history.isFavorite();
        boolean success = historyManager.updateFavoriteStatus(history.getId(), newFavoriteStatus);
        
        if (success) {
            // 更新本地数据
            history.setFavorite(newFavoriteStatus);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除历史记录
     */
    private void deleteHistory(PhotoHistory history) {
        // After a successful delete the full list is reloaded rather than removing one row, which
        // also re-evaluates the empty state.
        boolean success = historyManager.deleteHistory(history.getId());
        
        if (success) {
            loadHistoryData(); // 重新加载数据
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers this reload. onResume also reloads when the page comes back.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 从详情页面返回后，重新加载数据
            loadHistoryData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次返回页面时刷新数据
        if (adapter != null) {
            loadHistoryData();
        }
    }
}
