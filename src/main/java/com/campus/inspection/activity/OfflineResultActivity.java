/*
 * Records one inspection result, either as a new entry or by showing a stored one read-only. A new
 * result is a checkbox for "problem found"; when checked, it needs a description and can carry
 * pictures in four slots, taken by camera or picked from the album. Saving inserts an
 * InspectionRecordBean into the local database. It then either opens the offline upload page or
 * posts a list refresh event, and starts UploadService when the upload check and the network
 * allow. With from == 1, the stored record is loaded before init and bound into the read-only
 * view.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.inspection.UploadService;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.IUploadInspectionEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * description: 巡检结果
 */
public class OfflineResultActivity extends BaseActivity {

    @ViewInject(R.id.tv_save_modify)
    TextView saveButton;
    @ViewInject(R.id.content_info)
    TextView titleView;
    @ViewInject(R.id.textcontent)
    EditText contentEdit;
    @ViewInject(R.id.cb_result)
    CheckBox resultCheck;
    @ViewInject(R.id.ll_error)
    LinearLayout errorLayout;
    @ViewInject(R.id.ll_pics)
    LinearLayout picsLayout;
    @ViewInject(R.id.tv_pic_des)
    TextView picDesc;
    @ViewInject(R.id.tv_text_count)
    TextView countText;
    private ActionSheetDialog sheetDialog;
    private InspectionRecordBean record;
    /**
     * Picture paths in slot order, either local files or http(s) links. The list is replaced
     * wholesale by preview results and stored records, and joined with ";" on save.
     */
    private List<String> picPaths = new ArrayList<String>();
    /**
     * Four fixed slots, pic1 to pic4; showPitcure fills them and turns the slot after the last
     * picture into the add button.
     */
    private ImageView[] picViews = new ImageView[4];
    /**
     * 1 means a stored record is shown: the add button is hidden, and previews open without type
     * 1.
     */
    private int fromType = 0;//页面来源类型
    /**
     * Read from the "fromOffline" extra, which startActivity does not set, so it is 0 unless
     * another caller adds it. A value of 1 opens OfflineUploadActivity after saving.
     */
    private int offlineFlag = 0;
    /**
     * This is the uuid used to look up a stored record when from == 1, and it is copied into new
     * records. It comes from the "code" extra, which startActivity also sets.
     */
    private String code = "";

    public static void startActivity(Context context, int from, String uuid) {
        Intent intent = new Intent(context, OfflineResultActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("code", uuid);
        context.startActivity(intent);
    }

    @OnClick(R.id.left_back_layout)
    public void backonClick(View view) {
        finish();
    }

    public void init() {
        titleView.setText("巡检结果");
        saveButton.setText(getResources().getString(R.string.save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.tv_submit_common));
        picViews[0] = (ImageView) findViewById(R.id.pic1);
        picViews[1] = (ImageView) findViewById(R.id.pic2);
        picViews[2] = (ImageView) findViewById(R.id.pic3);
        picViews[3] = (ImageView) findViewById(R.id.pic4);
        contentEdit.addTextChangedListener(watcher);
        // bindRecord runs before the checkbox listener is attached, so its setChecked does not
        // fire the listener; bindRecord sets errorLayout visibility itself.
        if (record != null) {
            bindRecord();
        }
        resultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means a problem was found and reveals the description and picture area;
                // unchecked hides it.
                if (b) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @OnClick(R.id.tv_save_modify)
    public void okonClick(View view) {
        String content = contentEdit.getText().toString();
        // Status 1 is a problem and 0 is normal. A problem needs a description with content left
        // after Tools.getEffectiveStr; when it is empty, the field's hint is shown as the message.
        int status = resultCheck.isChecked() ? 1 : 0;
        if (status == 1 && Tools.getEffectiveStr(content).length() == 0) {
            PreferencesUtils.showMsg(this, (String) contentEdit.getHint());
        } else if (RegularTools.isEmoji(content)) {
            PreferencesUtils.showMsg(OfflineResultActivity.this, "问题描述不能包含表情！");
        } else {
            InspectionRecordBean bean = new InspectionRecordBean();
            // New records get upload status 1. Only a status-1 record keeps a description and
            // pictures; a normal result stores neither.
            bean.setUploadstatus(1);
            if (status == 1) {
                bean.setContent(content);
                String localPath = "";
                // Joins the paths with ";" and no trailing separator, e.g. ["a.jpg", "b.jpg"]
                // becomes "a.jpg;b.jpg"; an empty list gives "".
                for (int index = 0; index < picPaths.size(); index++) {
                    if (index == (picPaths.size() - 1)) {
                        localPath += picPaths.get(index);
                    } else {
                        localPath += picPaths.get(index) + ";";
                    }
                }
                bean.setPiclocal(localPath);
            }
            bean.setStatus(status);
            // A fresh random UUID with its dashes removed, 32 hex characters, identifies this
            // record.
            bean.setUuid(UUID.randomUUID().toString().replace("-", ""));
            bean.setCode(code);
            bean.setCreatetime(System.currentTimeMillis());

            // The record is saved locally first, so it exists whether or not an upload starts.
            DBManager.Instance(this).getInspectionDb().insertPatrolRecord(bean);
            /**
             * 离线状态走来的，需要跳转到upload页面，非离线页面直接通知刷新列表
             */
            if (offlineFlag == 1) {
                startActivity(new Intent(this, OfflineUploadActivity.class));
            } else {
                /**
                 * 通知巡检列表刷新
                 */
                IUploadInspectionEvent iUploadinspectionEvent = new IUploadInspectionEvent(IUploadInspectionEvent.mStatus.refresh);
                EventBus.getDefault().post(iUploadinspectionEvent);
            }
            // UploadService receives a one-element list under "tasks" only when
            // Utils.isInsertPatrolRecord returns false for this context and the network is
            // reachable. Otherwise the record stays only in the database.
            if (!Utils.isInsertPatrolRecord(this, null)
                    && NetworkControl.getNetworkState(this)) {
                Intent intent = new Intent(this, UploadService.class);
                ArrayList<InspectionRecordBean> lists = new ArrayList<InspectionRecordBean>();
                lists.add(bean);
                intent.putExtra("tasks", lists);
                startService(intent);
            }
            finish();
        }
    }

    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Shows the current length over 300, e.g. 12 characters give "12/300"; the 300 is only
            // displayed here.
            countText.setText(String.valueOf(charSequence.toString().length()) + "/"
                    + String.valueOf(300));
            countText.setTextColor(0xff8e8e8e);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 with result 2 comes back from ImagePagerActivity and replaces the whole list with
        // the returned one, so removals made in the preview take effect.
        if (requestCode == 2 && resultCode == 2) {
            ArrayList<String> list = data.getStringArrayListExtra("path");
            picPaths.clear();
            picPaths = list;
            showPitcure();
        } else if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent();
            intent.setClass(this, CameraActivity.class);
            intent.putExtra("ID", "dangerous");
            startActivityForResult(intent, 100);
        } else if (requestCode == 100) {
            try {
                String path = data.getStringExtra("path");
                path = Tools.saveCompressBitmp(this, path);
                if (!hasImage(path)) {
                    picPaths.add(path);
                    showPitcure();
                }
            } catch (Exception e) {

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_activity_offline_result);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ViewUtils.inject(this);

        // Extras are read before init, because init and bindRecord depend on fromType, offlineFlag
        // and the loaded record.
        fromType = getIntent().getIntExtra("from", 0);
        offlineFlag = getIntent().getIntExtra("fromOffline", 0);
        code = getIntent().getStringExtra("code");
        if (fromType == 1) {
            // record is set only here; with from 0 it stays null, and init shows an empty form.
            record = DBManager.Instance(this).getInspectionDb().quryPatrolByUuid(code);
        }
        // Registration lets onEventMainThread receive album selections; onDestroy undoes it.
        EventBus.getDefault().register(this);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 本地相册选择
     *
     * @param event
     */
    public void onEventMainThread(IPitcureSelEvent event) {
        // Paths arrive as one ";"-separated string, and each is appended unless already listed;
        // e.g. "a;b" with "a" present adds only "b".
        if (event.getPath() != null && event.getPath().length() > 0) {
            String[] pathStrings = event.getPath().split(";");
            for (int index = 0; index < pathStrings.length; index++) {
                if (!hasImage(pathStrings[index])) {
                    picPaths.add(pathStrings[index]);
                }

            }
            showPitcure();
        }
    }

    @OnClick(R.id.pic1)
    public void pic1onClick(View view) {
        openPreview(0);
    }

    @OnClick(R.id.pic2)
    public void pic2onClick(View view) {
        openPreview(1);
    }

    @OnClick(R.id.pic3)
    public void pic3onClick(View view) {
        openPreview(2);
    }

    @OnClick(R.id.pic4)
    public void pic4onClick(View view) {
        openPreview(3);
    }

    private void openPreview(int index) {
        // Tapping a filled slot previews all pictures starting at that one; tapping an empty slot
        // opens the source sheet. With three pictures, slot 2 opens the preview and slot 3 opens
        // the sheet.
        if (index < picPaths.size()) {
            Intent intent = new Intent(this, ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("img_position", index);
            bundle.putStringArrayList("imgs", (ArrayList<String>) picPaths);
            // Type 1 is added only when a new result is being entered.
            if (fromType == 0) {
                bundle.putInt("type", 1);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        } else {
            showPicSheet();
        }
    }

    private boolean hasImage(String path) {
        // Exact string match over the whole list; a null path never matches.
        boolean hasResult = false;
        for (int index = 0; index < picPaths.size(); index++) {
            if (path != null && path.equals(picPaths.get(index))) {
                hasResult = true;
            }
        }
        return hasResult;
    }

    public void showPitcure() {
        for (int index = 0; index < picPaths.size(); index++) {
            picViews[index].setVisibility(View.VISIBLE);
            String picPath = picPaths.get(index);
            if (picPath.startsWith("http://") || picPath.startsWith("https://")) {
                ImageLoader.getInstance().displayImage(picPath, picViews[index]);
            } else {
                picViews[index].setImageBitmap(com.campus.conmon.Utils.getImage(
                        picPath, 100, 100));
            }
        }
        // Only the first empty slot, where index equals the picture count, becomes the add button,
        // or is hidden when a stored record is shown; every later slot is hidden. E.g. with two
        // pictures, slots 0 and 1 show images, slot 2 shows the add button and slot 3 is gone.
        for (int index = picPaths.size(); index < 4; index++) {
            if (picPaths.size() == index) {
                if (fromType == 1) {
                    picViews[index].setVisibility(View.GONE);
                } else {
                    picViews[index]
                            .setImageResource(R.drawable.btn_jiancha_add);
                    picViews[index].setVisibility(View.VISIBLE);
                }

            } else {
                picViews[index].setVisibility(View.GONE);
            }
        }

    }

    private void loadPicsFromRecord() {
        // Only the local path string is read; it is split on ";" into a new list, undoing the join
        // done in okonClick.
        String tempString = record.getPiclocal();
        String paths[] = tempString.split(";");
        picPaths = new ArrayList<String>();
        for (int index = 0; index < paths.length; index++) {
            picPaths.add(paths[index]);
        }
        showPitcure();
    }

    private void showPicSheet() {
        // Item 0 takes a photo under request 100. Item 1 opens the album with the remaining slot
        // count under request 1, e.g. 4 - 1 = 3 when one picture exists.
        ArrayList<SheetItem> list = new ArrayList<SheetItem>();
        list.add(new SheetItem("拍照"));
        list.add(new SheetItem("相册"));
        sheetDialog = new ActionSheetDialog(this, 1).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).setSheetItems(list, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 0) {
                            Intent intent = new Intent();
                            intent.setClass(OfflineResultActivity.this,
                                    CameraActivity.class);
                            intent.putExtra("ID", "dangerPic");
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(OfflineResultActivity.this, NotifyPicsAdd.class);
                            intent.putExtra("count", 4 - picPaths.size());
                            intent.putExtra("album", 1);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
        sheetDialog.show();
    }

    private void bindRecord() {
        // Stored records are read-only: the checkbox is disabled and the save button is hidden.
        resultCheck.setEnabled(false);
        saveButton.setVisibility(View.GONE);
        if (record.getStatus() == 1) {
            resultCheck.setChecked(true);
            errorLayout.setVisibility(View.VISIBLE);
            contentEdit.setText(record.getContent());
            contentEdit.setEnabled(false);
            contentEdit.setFocusable(false);
            // Removing the key listener, together with disabling and unfocusing, keeps the stored
            // text from being edited.
            contentEdit.setKeyListener(null);
            countText.setVisibility(View.INVISIBLE);
            // The picture area is hidden only when there are neither local nor network paths.
            if (TextUtils.isEmpty(record.getPiclocal()) && TextUtils.isEmpty(record.getPicnet())) {
                picsLayout.setVisibility(View.GONE);
            }
            picDesc.setText("图片");
            loadPicsFromRecord();
        } else {
            resultCheck.setChecked(false);
            errorLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes an image at 200 by 200 off the main thread and sets it when decoding succeeds,
     * showing add_pic while it runs. The path comes from the constructor; execute arguments are
     * ignored.
     */
    public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
        String path;
        ImageView imageView;

        public AddImageAsyn(String info, ImageView image) {
            this.path = info;
            this.imageView = image;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            return com.campus.conmon.Utils.getImage(path, 200, 200);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }

        // 此方法在主线程执行，任务执行的前准备
        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.add_pic);
            super.onPreExecute();
        }

    }
}
