/*
 * Shows the download history from DownloadDb as a paged list and lets the user open, download
 * again or hide each entry. getList loads the next ten visible rows on a worker thread and passes
 * them to the UI thread, where dealShow refreshes the adapter or shows the empty view. Tapping an
 * entry opens its local file if it exists and otherwise downloads it again through DownFile, whose
 * messages drive the handler. A long press offers delete, which hides the row and pulls one more
 * row to keep the page filled.
 */
package com.campus.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseListActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.thread.AsyPro;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SheetItem;
import com.campus.webview.DownFile;
import com.campus.webview.OpenFile;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DownloadListActivity extends ABaseListActivity<DownloadBean> {

    private ActionSheetDialog actionSheet;
    /**
     * Drives the loading dialog for the download started on tap: 1 shows the progress value as a
     * percentage when it is 1 to 100 and blank text otherwise, 2 shows blank text, 0 closes it.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://progress
                    int num=msg.getData().getInt("progress");
                    if (num>0&&num<=100){
                        showLoadingDialog(num+"%");
                    }else{
                        showLoadingDialog("");
                    }
                    break;
                case 2:
                    showLoadingDialog("");
                    break;
                case 0:
                   closeLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DownloadListActivity.class));
    }

    public void dealShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ListUtils.isEmpty(list)){
                    showEmptyView("暂无相关数据");
                }else{
                    adapter.notifyDataSetChanged();
                    showContentView();
                    setLoadMore();
                }
            }
        });
    }

    @Override
    protected void setRefreshAndPaging(boolean isRefresh, boolean isLoadMore) {
        // Pull-to-refresh is always off while load-more passes through, which matches getList only
        // ever appending after the rows already shown.
        super.setRefreshAndPaging(false, isLoadMore);
    }

    @Override
    public void getList(OKGoEvent result) {
        // A new single-thread executor is made on each call. The list size is used as the offset,
        // so each load appends the next 10 rows; they join the adapter's list on the UI thread.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadBean> rows = new ArrayList<DownloadBean>();
                DBManager
                        .Instance(DownloadListActivity.this)
                        .getDownloadDb()
                        .queryList(rows,list.size(), 10);
                // addAll is posted before dealShow posts its own runnable, and both run on the UI
                // thread in that order, so the adapter is notified only after the new rows are in
                // the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.addAll(rows);
                    }
                });
                dealShow();
            }

        });
        executor.shutdown();
    }

    @Override
    public void initMyView() {
        needShowEmpty(true);
        setTitle("下载记录");
        adapter = new AdapterHelp(this).getDownloadAdapter(list);
        setAdapter(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // Position 0 is not a record, so clicks there are ignored and position i maps to
                // list index i-1; the long-press handler uses the same shift.
                if (i==0){
                    return;
                }
                DownloadBean bt=list.get(i-1);
                String localPath=bt.getLocalPath();
                boolean isShared=(bt.getShareType()==1?true:false);
                if (FileUtil.isFileExist(localPath)){
                    new OpenFile(DownloadListActivity.this).intent2View(localPath,isShared);
                }else{
                    AsyPro pro=new AsyPro();
                    new DownFile(DownloadListActivity.this, pro,handler,bt.getNetPath(),bt.getName()).downNow();

                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               if (position==0){
                   return false;
               }
                DownloadBean bt=list.get(position-1);
                showActionMenu(bt);
                return true;
            }
        });
    }
    private void showActionMenu(final DownloadBean bean) {
        // A new sheet is built only when none is showing, so repeated long presses do not stack
        // dialogs.
        if (actionSheet == null || !actionSheet.isShowing()) {
            actionSheet = new ActionSheetDialog(this, 1).builder()
                    .setTitle(bean.getName()).setCancelable(true);
            actionSheet.addSheetItem("删除", SheetItem.SheetItemColor.Red,
                    new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            DBManager
                                    .Instance(DownloadListActivity.this)
                                    .getDownloadDb()
                                    .updatehowTypeById(bean.getId(),1);
                            // The refill query below uses list.size() as its offset: with 10 shown
                            // and one hidden, size drops to 9, and since the hidden row no longer
                            // matches showtype=0, offset 9 returns the row that came after the
                            // page; it runs on the UI thread.
                            list.remove(bean);
                            adapter.notifyDataSetChanged();
                            //再查询一条补足
                            DBManager
                                    .Instance(DownloadListActivity.this)
                                    .getDownloadDb()
                                    .queryList(list,list.size(), 1);
                            dealShow();
                        }
                    });
            actionSheet.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
