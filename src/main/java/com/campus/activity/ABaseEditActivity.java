/*
 * Abstract base for edit screens that manages up to four picture slots. setPics binds the
 * ImageViews and a path list. Tapping a filled slot opens ImagePagerActivity, and tapping the
 * first empty slot offers camera or album. New paths arrive through onActivityResult or an
 * EventBus IPitcureSelEvent, are de-duplicated into picPaths, and are redrawn by showPitcure. The
 * class also carries the same loading-dialog and OKGoEvent plumbing as ABaseActivity, with empty
 * success, fail and getData defaults. needShowPic gates all drawing and event handling, and
 * canEdit gates every change to the list.
 */
package com.campus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍完照存在多选的图片集合里
 *
 */
public abstract class ABaseEditActivity extends BaseActivity {
    /**
     * Kept so a second chooser is not opened while one is already showing.
     */
    private ActionSheetDialog sheetDialog;
    private Loading loadingDialog;
    private boolean canShowLoadingView = true;
    protected final int netError = 0;
    protected final int otherError = 1;
    private boolean canShowFailToast = true;
    /**
     * Defaults to false, so showPitcure and the picture event do nothing until
     * setNeedShowPic(true).
     */
    private boolean needShowPic = false;
    /**
     * When false, the preview opens without type 1, the add slot is hidden, and picture results
     * and events are ignored.
     */
    private boolean canEdit = true;
    /**
     * setPics replaces this with the caller's own list, so later additions change that list too.
     * It must be an ArrayList, because openPicPreview casts it.
     */
    private List<String> picPaths = new ArrayList<String>();
    /**
     * showPitcure reads indices 0 to 3, so the array needs at least four entries and no more paths
     * than slots.
     */
    private ImageView[] picViews = new ImageView[4];
    /**
     * Count of non-null slots from bindPicClickListeners. The album is asked for picCount minus
     * the pictures already chosen.
     */
    private int picCount = 0;

    /**
     * 设置图片
     *
     * @param picViews
     * @param picPaths
     */
    public void setPics(ImageView[] picViews, List<String> picPaths) {
        // Call after setNeedShowPic(true) for the first draw to happen. With an empty list nothing
        // is drawn here, including the add slot.
        this.picViews = picViews;
        this.picPaths = picPaths;
        bindPicClickListeners();
        if (picPaths.size() > 0) {
            showPitcure();
        }
    }

    /**
     * 绑定图片区域点击事件
     */
    private void bindPicClickListeners() {
        try {
            // Recounted from zero on each call. Slots {v0, v1, null, v3} give picCount 3, and each
            // of the three listeners keeps its own index.
            picCount = 0;
            for (int i = 0; i < picViews.length; i++) {
                if (picViews[i] == null) {
                    continue;
                }
                picCount++;
                final int position = i;
                picViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPicPreview(position);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 可以预览跟多选
     *
     * @param position
     */
    private void openPicPreview(int position) {
        // Indices below the list size preview that picture with request code 2, and type 1 marks
        // it as editable. Any other slot opens the source chooser; with two pictures, slot 2 opens
        // the chooser.
        if (position < picPaths.size()) {
            Intent intent = new Intent(this, ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("img_position", position);
            bundle.putStringArrayList("imgs",
                    (ArrayList<String>) picPaths);
            if (canEdit == true) {
                bundle.putInt("type", 1);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        } else {
            showPicSourceDialog();
        }
    }

    /**
     * 判断是否包含相同图片地址
     *
     * @param picPath
     * @return
     */
    private boolean containsPic(String picPath) {
        // A null path never matches. The loop scans the whole list even after a hit, and the
        // result is the same.
        boolean isContain = false;
        for (int i = 0; i < picPaths.size(); i++) {
            if (picPath != null && picPath.equals(picPaths.get(i))) {
                isContain = true;
            }
        }
        return isContain;
    }

    private void showPicSourceDialog() {
        if (sheetDialog != null && sheetDialog.isShowing()) {
            return;
        }
        ArrayList<SheetItem> items = new ArrayList<SheetItem>();
        // Item order matters: onClick treats index 0 as camera and any other index as album.
        items.add(new SheetItem("拍照"));
        items.add(new SheetItem("相册"));
        sheetDialog = new ActionSheetDialog(this, 1).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 0) // 拍照
                        {
                            Intent intent = new Intent();
                            intent.setClass(ABaseEditActivity.this,
                                    CameraActivity.class);
                            intent.putExtra("ID", "dangerPic");
                            // Request code 100; onActivityResult adds the captured path.
                            startActivityForResult(intent, 100);

                        }
                        else
                        // 相册
                        {
                            Intent intent1 = new Intent(ABaseEditActivity.this,
                                    NotifyPicsAdd.class);
                            // Example: four slots and one picture ask the album for up to three
                            // more.
                            intent1.putExtra("count", picCount - picPaths.size());
                            intent1.putExtra("album", 1);
                            startActivityForResult(intent1, 1);

                        }
                    }
                });

        sheetDialog.show();
    }


    /**
     * Only the layout and initView are required. success, fail and getData default to doing
     * nothing.
     */
    public abstract int setLayoutId();

    public abstract void initView();

    protected void fail(int errorType, Object errorInfo) {
    }

    protected void success(Object data) {
    }

    protected void getData() {}

    /**
     * 显示图片，可以是网络或album选择，camera（拍照）
     */

    public void showPitcure() {
        // First pass draws each path: http or https URLs through ImageLoader with the small-image
        // URL, local files decoded at 100×100 on the calling thread. Second pass shows the add
        // icon in the slot right after the last picture when editable and hides every later slot.
        // With two paths and canEdit, slots 0 and 1 show pictures, slot 2 the add icon, and slot 3
        // is gone.
        if (needShowPic) {
            for (int i = 0; i < picPaths.size(); i++) {
                if (picViews[i] == null) {
                    continue;
                }
                picViews[i].setVisibility(View.VISIBLE);
                String path = picPaths.get(i);
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(
                            Tools.getDisplaySmallImageUrl(path), picViews[i]);
                } else {

                    Bitmap bitmap = Utils.getImage(path, 100, 100);
                    picViews[i].setImageBitmap(bitmap);

                }

            }

            for (int i = picPaths.size(); i < 4; i++) {
                if (picViews[i] == null) {
                    continue;
                }
                if (picPaths.size() == i) {
                    if (canEdit) {
                        picViews[i].setImageResource(R.drawable.btn_jiancha_add);
                        picViews[i].setVisibility(View.VISIBLE);
                    } else {
                        picViews[i].setVisibility(View.GONE);
                    }
                } else {
                    picViews[i].setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * EventBus calls this on the main thread because the activity registers in onCreate. The path
     * is semicolon-separated and known paths are skipped, so "a;b;a" with a already present adds
     * only b.
     */
    public void onEventMainThread(IPitcureSelEvent event) {
        if (needShowPic && event.getPath() != null && event.getPath().length() > 0 && canEdit) {
            String path[] = event.getPath().split(";");
            for (int i = 0; i < path.length; i++) {
                if (!containsPic(path[i])) {
                    picPaths.add(path[i]);
                }
            }
            showPitcure();
        }
    }

    /**
     * 显示加载视图
     *
     * @param title
     */
    public void showLoadingDialog(String title) {
        // Same lazy, reusable Loading dialog as ABaseActivity, skipped when
        // setIsShowLoadingView(false) was called.
        if (canShowLoadingView) {
            if (loadingDialog != null) {
                loadingDialog.showTitle(title);
            } else {
                loadingDialog = new Loading(this, R.style.alertdialog_theme);
                loadingDialog.showTitle(title);
            }
        }

    }

    /**
     * 关闭加载视图
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.close(null);
        }
    }

    /**
     * 进行网络请求前需要实现的方法
     *
     * @param tips           提示
     * @param failedTips     失败提示
     * @param failedListener 失败监听
     * @return
     */
    public OKGoEvent generateEvent(final String tips, final String failedTips,
                                   final View.OnClickListener failedListener) {
        // On start it shows the loading dialog with tips, and on success it closes it and calls
        // success. An exception there, or a server failure, calls showFailView with otherError.
        // Network errors use netError and the fixed network message. Here showFailView only
        // toasts.
        return new OKGoEvent() {
            @Override
            public void onStart(Object response) {
                showLoadingDialog(tips);
            }

            @Override
            public void onSuccess(Object response) {
                closeLoadingDialog();
                try {
                    success(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailView(otherError, response, failedTips,
                            failedListener);
                    fail(otherError, response);
                }
            }

            @Override
            public void onFailure(Object response) {
                showFailView(otherError, response, failedTips, failedListener);
                fail(otherError, response);
            }

            @Override
            public void onNetError(Object response) {
                showFailView(netError, response, "请检查您的网络", failedListener);
                fail(netError, response);
            }
        };
    }

    /**
     * Routes results to eventListener instead of success and fail, and skips it when null. Failure
     * toasts use the two-argument showFailView, which ignores canShowFailToast.
     */
    public OKGoEvent generateEventNoEmpty(final String tips, final String failedTips,
                                          final EventListener eventListener) {
        return new OKGoEvent() {
            @Override
            public void onStart(Object response) {
                showLoadingDialog(tips);
            }

            @Override
            public void onSuccess(Object response) {
                closeLoadingDialog();
                try {
                    if (eventListener != null) {
                        eventListener.success(response);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showFailView(response, failedTips);
                    if (eventListener != null)
                        eventListener.fail(otherError, response);
                }
            }

            @Override
            public void onFailure(Object response) {
                showFailView(response, failedTips);
                if (eventListener != null)
                    eventListener.fail(otherError, response);
            }

            @Override
            public void onNetError(Object response) {
                showFailView(response, "请检查您的网络");
                if (eventListener != null) {
                    eventListener.fail(netError, response);
                }
            }
        };
    }

    public boolean getNetworkStatus() {
        return NetworkControl.getNetworkState(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(setLayoutId());
        // Paired with the unregister in onDestroy. Without it onEventMainThread is never called.
        EventBus.getDefault().register(this);
        // Runs before initView, so values it sets are ready when the views are built.
        getInitData();
        initView();
        dealNeedSave(savedInstanceState);
        // Restores the URLs from preferences only when Constants.BUSINESS_URL is empty and the
        // stored userUrl is not "0".
        if ("".equals(Constants.BUSINESS_URL)) {
            if (!"0".equals(PreferencesUtils.getSharePreStr(
                    ABaseEditActivity.this, "userUrl"))) {
                Constants.resetUrl(PreferencesUtils.getSharePreStr(
                        ABaseEditActivity.this, "messageUrl"),
                        PreferencesUtils.getSharePreStr(ABaseEditActivity.this,
                                "userUrl"), PreferencesUtils.getSharePreStr(
                                ABaseEditActivity.this, "rmsUrl"));
            }

        }
        getData();
    }

    protected void getInitData() {
    }

    protected void dealNeedSave(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        // Result 2 from the preview returns the full edited list, which replaces picPaths in
        // place.
        if (requestCode == 2 && resultCode == 2) {
            if (canEdit == false) {
                return;
            }
            ArrayList<String> path = data.getStringArrayListExtra("path");
            picPaths.clear();
            picPaths.addAll(path);
            showPitcure();
        } else if (requestCode == 1 && resultCode == 1) {
            if (canEdit == false) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ABaseEditActivity.this, CameraActivity.class);
            intent.putExtra("ID", "dangerous");
            startActivityForResult(intent, 100);
        } else if (requestCode == 100) {
            if (canEdit == false) {
                return;
            }
            try {
                // The path stored is the one returned by Tools.saveCompressBitmp for the camera's
                // path extra, and it is added only if it is new.
                String path = Tools.saveCompressBitmp(ABaseEditActivity.this, data.getStringExtra("path"));
                if (!containsPic(path)) {
                    picPaths.add(path);
                    showPitcure();
                }
            } catch (Exception e) {
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows the add_pic placeholder first, then replaces it with the image decoded at 200×200 if
     * decoding returned a bitmap.
     */
    public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
        String imagePath;
        ImageView imageView;

        public AddImageAsyn(String imagePath, ImageView imageView) {
            this.imagePath = imagePath;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            return Utils.getImage(imagePath, 200, 200);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);

            }
            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.add_pic);
            super.onPreExecute();
        }

    }

    /**
     * 是否显示failToast
     *
     * @param isShowFailToast
     */
    public void setIsShowFailToast(boolean isShowFailToast) {
        this.canShowFailToast = isShowFailToast;
    }

    /**
     * 是否显示LoadingView
     *
     * @param isShowLoadingView
     */
    public void setIsShowLoadingView(boolean isShowLoadingView) {
        this.canShowLoadingView = isShowLoadingView;
    }

    /**
     * Unlike ABaseActivity, there is no state view: errorType and listener are unused and only the
     * toast, gated by canShowFailToast, is shown.
     */
    public void showFailView(int errorType, Object errorInfo, String btnString,
                             View.OnClickListener listener) {
        closeLoadingDialog();
        if (canShowFailToast) {
            Tools.toast(this, errorInfo, btnString, 0);
        }
    }

    /**
     * Toasts unconditionally after closing the loading dialog.
     */
    public void showFailView(Object errorInfo, String message) {
        closeLoadingDialog();
        Tools.toast(this, errorInfo, message, 0);
    }

    /**
     * Visible only on the next showPitcure, which shows or hides the add slot.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }


    /**
     * Must be true before setPics, or the first draw and all later picture updates are skipped.
     */
    public void setNeedShowPic(boolean needShowPic) {
        this.needShowPic = needShowPic;
    }
}
