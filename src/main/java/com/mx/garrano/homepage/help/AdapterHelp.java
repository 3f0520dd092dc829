/*
 * Builds list adapters for message tips. For each message it picks the displayed name and icon: it
 * starts from the message's own recipient name and image. When the message's extra JSON carries a
 * module_sort that matches a stored business entry, it switches to that entry's name and icon
 * instead. The tip adapter then binds that name and icon, a fallback chain for the body text, a
 * formatted time and a divider that is hidden on the last row.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterHelp {
    private Context context;

    public AdapterHelp(Context context) {
        super();
        this.context = context;
    }

    /**
     * 根据应用获取相关信息
     * 
     * @param item 消息
     * @return 包含name和pic的map
     */
    private Map<String, String> buildNameAndPic(StudyMessage item) {
        // Always returns a map with the keys "name" and "pic", so the binder can read both without
        // checking whether they exist.
        Map<String, String> nameAndPic = new HashMap<String, String>();

        // A null message yields empty strings rather than a null map, so the row still renders.
        if (item == null) {
            nameAndPic.put("name", "");
            nameAndPic.put("pic", "");
            return nameAndPic;
        }

        String name = item.getToName();
        String pic = item.getToImageURL();
        // 如果有额外数据 则获取额外数据中的应用信息
        String message_append_data = item.getMessage_append_data();
        // With no extra data, the message's own name and image are used unchanged.
        if (TextUtils.isEmpty(message_append_data)) {
            nameAndPic.put("name", name);
            nameAndPic.put("pic", pic);
        } else {
            try {
                JSONObject object = new JSONObject(message_append_data);
                // module_sort is read from the extra JSON. A missing or empty value falls back to
                // the message's own name and image.
                String module_sort = PreferencesUtils.isNull(object, "module_sort");
                if (TextUtils.isEmpty(module_sort)) {
                    nameAndPic.put("name", name);
                    nameAndPic.put("pic", pic);
                } else {
                    // Looks up a business entry by sort in the local database. When no entry is
                    // found, the message's own values are kept.
                    BusinessItem itemApp = DBManager.Instance(context).getBusinessDb().queryBusinessBySort(module_sort);
                    if (itemApp == null) {
                        nameAndPic.put("name", name);
                        nameAndPic.put("pic", pic);
                    } else {
                        name = itemApp.name;
                        pic = itemApp.icon;
                        // Icons stored as a relative path get the business base address put in
                        // front. For example, "icon/a.png" becomes Constants.BUSINESS_URL +
                        // "icon/a.png", while a full http or https address is left as it is.
                        if (!pic.startsWith("http://") && !pic.startsWith("https://")) {// 新老逻辑兼容 加上前缀
                            pic = Constants.BUSINESS_URL + pic;
                        }
                        nameAndPic.put("name", name);
                        nameAndPic.put("pic", pic);
                    }

                }
            } catch (Exception e1) {
                // 如果意外中断 依然显示正常提示信息
                nameAndPic.put("name", name);
                // Any exception from parsing or the lookup stores whatever name and pic hold at
                // that moment, so a row is still produced.
                nameAndPic.put("pic", pic);
            }
        }
        return nameAndPic;
    }

    public CommonAdapter getTipAdapter(final List<StudyMessage> items) {
        return new CommonAdapter(context, R.layout.tip_list_item, items) {

            @Override
            protected void convert(ViewHolder viewHolder, Object item, int position) {
                bindTipItem(viewHolder, (StudyMessage) item, position);
            }

            /** 绑定tip item */
            protected void bindTipItem(ViewHolder viewHolder, StudyMessage item, int position) {
                // The name and image come from buildNameAndPic, which reads the database for each
                // bound row whenever extra data is present.
                Map<String, String> nameAndPic = buildNameAndPic(item);

                viewHolder.setText(R.id.tv_title, nameAndPic.get("name"));

                String pic = nameAndPic.get("pic");
                // Glide shows campus_default when the image fails to load, including when the
                // address is empty.
                Glide.with(AdapterHelp.this.context).load(pic).error(R.drawable.campus_default)
                        .into((ImageView) viewHolder.getView(R.id.iv_pic));

                // Body text falls back in order: text content, then message title, then a fixed
                // "new message" notice.
                String content = item.getTextContent();
                if (TextUtils.isEmpty(content)) {
                    content = item.getMessageTitle();
                }

                if (TextUtils.isEmpty(content)) {
                    content = "您有一条新消息";
                }
                viewHolder.setText(R.id.tv_content, content);

                viewHolder.setText(R.id.tv_time, Utils.formatDate(item.getDate(), "yyyy-MM-dd HH:mm"));
                // Hides the divider only for the final row of the list, compared against the same
                // list given to the adapter.
                if (position == items.size() - 1) {
                    viewHolder.setVisible(R.id.tv_bigdivider, false);
                } else {
                    viewHolder.setVisible(R.id.tv_bigdivider, true);
                }
            }
        };
    }

}
