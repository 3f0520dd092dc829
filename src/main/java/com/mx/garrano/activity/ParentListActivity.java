/*
 * Lists the parents passed in the "data" intent extra and lets the user tick which ones to link to
 * the signed-in account. ParentAdapter draws from the same list the activity holds, so ticks
 * stored by the item click handler are what submitRelate reads later. Rows whose totype is 1 are
 * shown checked and disabled and are never sent. On confirm, the ticked jids are joined with
 * commas and sent through the application's network interface, along with the stored token and
 * username. A true "ret" posts an AddParentEvent on the EventBus and closes the screen.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.AddParentEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.ParentData;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParentListActivity extends Activity implements View.OnClickListener {
    private ListView parentListView;
    private String phoneNumber;// 输入的电话号码
    private ParentAdapter parentAdapter;
    private String username = "", token = "", schoolCode = "", studentId = "", relateId = "",
            userType = "";
    private String keyword = "";
    private TextView titleText;
    private Button confirmButton;// 确定按钮
    private RelativeLayout backLayout;
    private ArrayList<ParentData> parentDataList = new ArrayList<ParentData>();
    ParentData placeholderParent = new ParentData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_list);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // This must be a non-null list, because the adapter's getCount and submitRelate call
        // size() on it.
        parentDataList = (ArrayList<ParentData>) getIntent().getSerializableExtra("data");
        // The username and token read here are sent with the bind request in bindParents.
        username = PreferencesUtils.getSharePreStr(ParentListActivity.this,
                "account_username");
        token = PreferencesUtils.getSharePreStr(ParentListActivity.this,
                "TOKEN");
        initViews();
    }

    private void initViews() {
        parentListView = (ListView) findViewById(R.id.listview_parent_list);
        titleText = (TextView) findViewById(R.id.content_info);
        titleText.setText("家长列表");
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.left_back_layout);
        backLayout.setOnClickListener(this);
        // The adapter keeps this same ArrayList reference as its parentData, so a flag set through
        // either name changes the one list.
        parentAdapter = new ParentAdapter(parentDataList, ParentListActivity.this);
        parentListView.setAdapter(parentAdapter);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ParentViewHolder that getView stored on each row view.
                ParentViewHolder viewHolder = (ParentViewHolder) view.getTag();
                // Taps on totype 1 rows are ignored. On any other row the checkbox is flipped
                // first and its new state copied into the row's flag, and the tick survives view
                // recycling because getView restores the checkbox from that flag.
                if (parentDataList.get(position).totype != 1) {
                    viewHolder.checkBox.toggle();// 改变选择状态
                    parentAdapter.parentData.get(position).setFlag(viewHolder.checkBox.isChecked());
                }
            }
        });
    }

    /**
     * Receives the comma-joined jid string built in submitRelate. An empty response shows the
     * network error text; a false "ret" shows the server's "msg"; a true "ret" confirms, notifies
     * earlier screens through AddParentEvent(0) and finishes. Exceptions inside the callback are
     * caught, so a malformed response shows no message.
     */
    private void bindParents(String userId) {
        try {
            HttpGetNetData.HttpGetInterFace intface = new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String response) {
                    try {
                        if (response.length() > 0) {
                            JSONObject re = new JSONObject(response);
                            // The comparisons are against Boolean values, so a "ret" that is not a
                            // JSON boolean matches neither branch and nothing is shown.
                            if (re.get("ret").equals(false)) {
                                Toast.makeText(ParentListActivity.this, re.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();

                            } else if (re.get("ret").equals(true)) {
                                Toast.makeText(ParentListActivity.this,
                                        "关联成功", Toast.LENGTH_SHORT)
                                        .show();
                                //启动事件，通知前置页面刷新界面
                                EventBus.getDefault()
                                        .post(new AddParentEvent(0));
                                finish();
                            }
                        } else {
                            Toast.makeText(ParentListActivity.this,
                                    DateUtil.getString(ParentListActivity.this, R.string.net_work_erro),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }

                }
            };

            ((MyApplication) this.getApplication())
                    .getNetInterFace()
                    .getAutoRelateDuser(token, username, userId, intface);

        } catch (Exception e) {

        }

    }

    /**
     * Collects every row whose flag is set, skipping totype 1 rows even when their flag is true.
     */
    private void submitRelate() {
        ArrayList<ParentData> selectParentList = new ArrayList<>();
        for (int i = 0; i < parentDataList.size(); i++) {
            if (parentDataList.get(i).getFlag()) {
                if (parentDataList.get(i).totype != 1) {
                    selectParentList.add(parentDataList.get(i));
                }
            }
        }
        parentAdapter.notifyDataSetChanged();

        // The empty check also keeps deleteCharAt from running on an empty buffer, where the index
        // would be -1.
        if (selectParentList.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectParentList.size(); i++) {
                sb.append(selectParentList.get(i).jid + ",");
            }
            // Example: jids 12 and 15 build "12,15,", and removing the last character sends
            // "12,15".
            bindParents(sb.deleteCharAt(sb.length() - 1).toString());
        } else {
            Toast.makeText(ParentListActivity.this, "至少选择一个关联", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.confirm:
                submitRelate();
                break;
            default:
                break;
        }
    }

    private class ParentViewHolder {
        public ImageView headImage;
        public CheckBox checkBox;
        public TextView nickText;
        public TextView roleText;
    }

    /**
     * Adapter over the shared parent list; each item id is simply its position.
     */
    class ParentAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ParentData> parentData;

        /**
         * Holds only the holder of the row currently being bound, and is reset at the start of
         * every getView.
         */
        private ParentViewHolder holder;

        public ParentAdapter(ArrayList<ParentData> parentData, Context context) {
            this.parentData = parentData;
            this.context = context;
        }

        @Override
        public int getCount() {
            return parentData.size();
        }

        @Override
        public Object getItem(int position) {
            return parentData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            // A new row view is inflated and its child views are looked up once, then kept as the
            // tag. Recycled views reuse that tag instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_relevance_item, null);
                holder = new ParentViewHolder();
                holder.nickText = (TextView) convertView.findViewById(R.id.nick);
                holder.headImage = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
                // The checkbox is made visible only when the row is first built. Later binds
                // change only its checked and enabled state.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.roleText = (TextView) convertView.findViewById(R.id.tv_role1);
                convertView.setTag(holder);
            }
            else {
                holder = (ParentViewHolder) convertView.getTag();
            }

            holder.nickText.setText(parentData.get(position).nickname);
            String notename  = parentData.get(position).notename;
            // A note name is shown only when it is non-null, non-empty and not the literal text
            // "null". Otherwise the role line is removed from the layout.
            if (notename!= null && !"".equals(notename) && !"null".equals(notename)) {
                holder.roleText.setText(notename);
                holder.roleText.setVisibility(View.VISIBLE);
            } else {
                holder.roleText.setVisibility(View.GONE);
            }
            // Both branches set the checked and enabled state, because a recycled view may still
            // carry the state of a locked or ticked row from another position.
            if (parentDataList.get(position).totype == 1) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
            }
            else {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(parentData.get(position).getFlag());
            }
            // No display options are passed. The listener replaces each result with a rounded
            // bitmap, and uses the head_boy drawable whenever loading fails or yields no bitmap.
            ImageLoader.getInstance().displayImage(parentData.get(position).imageString,
                    holder.headImage, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // The fallback image goes through toRoundCorner with 8 as its second
                            // argument, where a loaded photo gets 4.
                            Bitmap btmp = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.head_boy);
                            btmp = ImageTools.toRoundCorner(btmp, 8, 1);
                            ((ImageView) view).setImageBitmap(btmp);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // A completed load can still deliver a null bitmap, which takes the
                            // same fallback as a failed load.
                            if (loadedImage != null) {
                                loadedImage = ImageTools.toRoundCorner(loadedImage, 4, 1);
                                ((ImageView) view).setImageBitmap(loadedImage);
                            } else {
                                Bitmap btmp = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.head_boy);
                                btmp = ImageTools.toRoundCorner(btmp, 8, 1);
                                ((ImageView) view).setImageBitmap(btmp);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            return convertView;
        }
    }
}
