/*
 * Shows the user's saved ID photo records in a two-column grid, filtered by the selected tab: all,
 * electronic photos, layout photos or favourites. Selecting a tab stores its index in currentTab
 * and reloads through loadHistoryData, which fetches the matching list from PhotoHistoryManager,
 * hands it to the adapter and switches between the grid and an empty-state message. Adapter
 * callbacks open a preview, flip the favourite flag or delete a record after confirmation, and the
 * top-bar button clears everything or only the current tab. Every write goes to the manager first,
 * and the screen changes only once it reports success.
 */
package com.evrolio.zjzcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.adapter.PhotoHistoryAdapter;
import com.evrolio.zjzcamera.database.PhotoHistoryManager;
import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.model.PicSize;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class PhotoHistoryActivity extends AppCompatActivity {
    
    /**
     * These indexes must match the order of the addTab calls in initViews, because onTabSelected
     * stores the raw tab index in currentTab. Reordering the tabs without changing these constants
     * would filter the wrong data.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_ELECTRONIC = 1;
    private static final int TAB_LAYOUT = 2;
    private static final int TAB_FAVORITE = 3;
    
    private QMUITopBar topBar;
    private QMUITabSegment tabSegment;
    private RecyclerView recyclerView;
    private TextView emptyView;
    
    private PhotoHistoryManager historyManager;
    private PhotoHistoryAdapter adapter;
    private int currentTab = TAB_ALL;
    private PicSize currentPicSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_history);
        
        // 获取当前尺寸信息
        currentPicSize = (PicSize) getIntent().getSerializableExtra("pic_size");
        
        // The order matters: initData sets the adapter on recyclerView, which initViews must
        // already have found, and loadHistoryData needs both the manager and the adapter from
        // initData.
        initViews();
        initData();
        loadHistoryData();
    }

    private void initViews() {
        // 初始化顶部栏
        topBar = findViewById(R.id.top_bar);
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
        topBar.setTitle("历史记录");

        // 添加清空按钮
        topBar.addRightTextButton("清空", View.generateViewId()).setOnClickListener(v -> showClearDialog());

        // 初始化Tab切换
        tabSegment = findViewById(R.id.tab_segment);
        tabSegment.addTab(new QMUITabSegment.Tab("全部"));
        tabSegment.addTab(new QMUITabSegment.Tab("电子照"));
        tabSegment.addTab(new QMUITabSegment.Tab("排版照"));
        tabSegment.addTab(new QMUITabSegment.Tab("收藏"));
        
        // The first selection happens before the listener is registered, so it does not trigger a
        // load; onCreate calls loadHistoryData itself instead.
        tabSegment.selectTab(TAB_ALL);
        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        
        tabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                currentTab = index;
                loadHistoryData();
            }
            
            @Override
            public void onTabUnselected(int index) {
                // 不需要处理
            }
            
            @Override
            public void onTabReselected(int index) {
                // 不需要处理
            }
            
            @Override
            public void onDoubleTap(int index) {
                // 不需要处理
            }
        });
        
        // 初始化RecyclerView
        recyclerView = findViewById(R.id.rv_history);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        
        // 空视图
        emptyView = findViewById(R.id.tv_empty);
    }

    private void initData() {
        historyManager = PhotoHistoryManager.getInstance(this);
        adapter = new PhotoHistoryAdapter(this);
        adapter.setOnItemClickListener(new PhotoHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PhotoHistory history) {
                openPhotoPreview(history);
            }

            @Override
            public void onFavoriteClick(PhotoHistory history) {
                toggleFavorite(history);
            }

            @Override
            public void onDeleteClick(PhotoHistory history) {
                showDeleteDialog(history);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadHistoryData() {
        List<PhotoHistory> historyList;
        
        // Type code 0 is the electronic photo and 1 the layout photo, the same split the detail
        // screen uses to label a record. An unexpected index falls back to all records.
        switch (currentTab) {
            case TAB_ALL:
                historyList = historyManager.getAllHistory();
                break;
            case TAB_ELECTRONIC:
                historyList = historyManager.getHistoryByType(0);
                break;
            case TAB_LAYOUT:
                historyList = historyManager.getHistoryByType(1);
                break;
            case TAB_FAVORITE:
                historyList = historyManager.getFavoriteHistory();
                break;
            default:
                historyList = historyManager.getAllHistory();
        }
        
        // The adapter is updated even when the list is empty, so items from the previous tab are
        // not left in it while the grid is hidden.
        adapter.setHistoryList(historyList);
        
        // 显示空视图
        if (historyList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getEmptyText());
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The text is chosen per tab so that an empty favourites tab does not tell the user to make a
     * first photo. The all tab reaches the default branch.
     */
    private String getEmptyText() {
        switch (currentTab) {
            case TAB_ELECTRONIC:
                return "还没有电子照历史记录";
            case TAB_LAYOUT:
                return "还没有排版照历史记录";
            case TAB_FAVORITE:
                return "还没有收藏的照片";
            default:
                return "还没有历史记录\n快去制作你的第一张证件照吧！";
        }
    }

    /**
     * The preview screen receives the stored path under "PICK_IMG" and, under "SIZE", a PicSize
     * rebuilt from the width, height, title and description saved with the record.
     */
    private void openPhotoPreview(PhotoHistory history) {
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        intent.putExtra("PICK_IMG", history.getPhotoPath());
        
        PicSize size = new PicSize(
            history.getPicWidth(),
            history.getPicHeight(),
            history.getPicSizeTitle(),
            history.getPicSizeDesc()
        );
        
        intent.putExtra("SIZE", size);
        startActivity(intent);
    }

    private void toggleFavorite(PhotoHistory history) {
        // The local object changes only after the manager confirms that the stored flag was
        // updated, so a card never shows a state the database does not hold.
        boolean newFavoriteStatus = !history.isFavorite();
        
        if (historyManager.updateFavoriteStatus(history.getId(), newFavoriteStatus)) {
            history.setFavorite(newFavoriteStatus);
            adapter.notifyDataSetChanged();
            
            // 显示提示
            ToastUtils.showShort(newFavoriteStatus ? "已添加到收藏" : "已取消收藏");
            
            // 如果当前在收藏Tab，刷新列表
            if (currentTab == TAB_FAVORITE && !newFavoriteStatus) {
                loadHistoryData();
            }
        } else {
            ToastUtils.showShort("操作失败");
        }
    }

    private void showDeleteDialog(PhotoHistory history) {
        new QMUIDialog.MessageDialogBuilder(this)
            .setTitle("删除确认")
            .setMessage("确定要删除这张照片吗？\n删除后将无法恢复。")
            .addAction("取消", (dialog, index) -> dialog.dismiss())
            .addAction(0, "删除", com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                dialog.dismiss();
                deleteHistory(history);
            })
            .create().show();
    }

    private void deleteHistory(PhotoHistory history) {
        if (historyManager.deleteHistory(history.getId())) {
            ToastUtils.showShort("删除成功");
            loadHistoryData();
        } else {
            ToastUtils.showShort("删除失败");
        }
    }

    private void showClearDialog() {
        // The wording depends on the tab, so the user knows whether every record or only the
        // visible category will go.
        String message = currentTab == TAB_ALL ? 
            "确定要清空所有历史记录吗？" : 
            "确定要清空当前分类的历史记录吗？";
        
        new QMUIDialog.MessageDialogBuilder(this)
            .setTitle("清空确认")
            .setMessage(message + "\n此操作无法恢复。")
            .addAction("取消", (dialog, index) -> dialog.dismiss())
            .addAction(0, "清空", com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                dialog.dismiss();
                clearHistory();
            })
            .create().show();
    }

    private void clearHistory() {
        boolean success = true;
        
        // The all tab uses a single bulk clear. Other tabs delete record by record, because only
        // the current category's records should be removed.
        if (currentTab == TAB_ALL) {
            if (historyManager.clearAllHistory()) {
                ToastUtils.showShort("清空成功");
                loadHistoryData();
            } else {
                ToastUtils.showShort("清空失败");
            }
            return;
        }
        
        // 清空当前分类
        List<PhotoHistory> historyList = getCurrentTabHistoryList();
        for (PhotoHistory history : historyList) {
            // A failed delete does not stop the loop; the remaining records are still attempted,
            // and success becomes false.
            if (!historyManager.deleteHistory(history.getId())) {
                success = false;
            }
        }
        
        if (success) {
            ToastUtils.showShort("清空成功");
            loadHistoryData();
        } else {
            ToastUtils.showShort("部分删除失败");
            // Both outcomes reload, so after a partial failure the grid shows exactly which
            // records are left.
            loadHistoryData();
        }
    }

    /**
     * Uses the same tab-to-query mapping as loadHistoryData but leaves the adapter and views
     * alone, so clearHistory can get the list without redrawing.
     */
    private List<PhotoHistory> getCurrentTabHistoryList() {
        switch (currentTab) {
            case TAB_ELECTRONIC:
                return historyManager.getHistoryByType(0);
            case TAB_LAYOUT:
                return historyManager.getHistoryByType(1);
            case TAB_FAVORITE:
                return historyManager.getFavoriteHistory();
            default:
                return historyManager.getAllHistory();
        }
    }

    @Override
    protected void onResume() {
        // Reloading here picks up changes made on other screens, such as a record deleted or
        // favourited there, each time the user returns.
        super.onResume();
        // 每次返回时刷新数据
        loadHistoryData();
    }
}
