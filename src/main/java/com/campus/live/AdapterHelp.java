/*
 * Builds the list adapter for live broadcasts, binding each LiveBean to one row of the live item
 * layout: poster, title, presenter and a live or ended label.
 */
package com.campus.live;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.live.bean.LiveBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;

import java.util.List;

public class AdapterHelp {
    private Context context;

    public AdapterHelp(Context context) {
        this.context = context;
    }

    public CommonAdapter getLiveAdapter(List<LiveBean> dataSource) {
        return new CommonAdapter<LiveBean>(context, R.layout.live_list_live_item, dataSource) {

            @Override
            protected void convert(ViewHolder holder, LiveBean t, int position) {
                // Loads the poster's small-image URL through Glide, showing the default square
                // image while loading and on error.
                Glide.with(mContext).load(Tools.getDisplaySmallImageUrl(t.getPoster()))
                        .error(R.drawable.main_defult_image_square)
                        .placeholder(R.drawable.main_defult_image_square)
                        .into((ImageView) holder.getView(R.id.iv_pic));
                holder.setText(R.id.tv_title, t.getName());
                String username = t.getLivepersonname();
                // Falls back to the person code when the name is empty or null.
                holder.setText(R.id.tv_user, TextUtils.isEmpty(username) ? t.getLivepersoncode() : username);
                // Only status "1" counts as live and is shown in green; any other value, including
                // null, is shown as ended.
                if ("1".equals(t.getStatus())) {
                    holder.setText(R.id.tv_state, "直播中");
                    holder.setTextColor(R.id.tv_state, R.color.color_green);
                } else {
                    holder.setText(R.id.tv_state, "已结束");
                    holder.setTextColor(R.id.tv_state, R.color.color_message);
                }
            }
        };
    }

}
