/*
 * Builds list adapters for resource rows and subject rows on top of CommonAdapter, which calls
 * convert for each visible row with a recycled ViewHolder. Both bind a picture loaded by Glide,
 * using one default drawable while loading and on failure, and then fill the text fields. The
 * subject adapter also sizes its poster from the screen width and chooses a divider depending on
 * whether the row is the last one. Each call returns a new adapter over the list it is given.
 */
package com.campus.res;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.res.bean.ResourceBean;
import com.campus.res.bean.SubjectBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;

import java.util.List;

public class AdapterHelp {

    private Context context;

    public AdapterHelp(Context context) {
        this.context = context;
    }


    /**
     * The row counters go through ResUtils.getResShowNum, so a praise count of 1500 shows as
     * "1.5k".
     */
    public CommonAdapter getResourceAdapter(List<ResourceBean> data) {

        return new CommonAdapter<ResourceBean>(context, R.layout.resource_list_item, data) {

            @Override
            protected void convert(ViewHolder viewHolder, ResourceBean item, int position) {
                bindResource(viewHolder, item, position);
            }

            protected void bindResource(ViewHolder viewHolder, ResourceBean item, int position) {

                ImageView ivIcon = viewHolder.getView(R.id.iv_pic);

                // Appends "_160x120" to the full image address; the default drawable covers both
                // the wait and any failed load.
                Glide.with(mContext).load(item.getResCompleteImg() + "_160x120")
                        .error(R.drawable.defult_bg_img).placeholder(R.drawable.defult_bg_img).into(ivIcon);

                viewHolder.setText(R.id.tv_title, item.getResName());
                viewHolder.setText(R.id.tv_collectionnum, ResUtils.getResShowNum(item.getResCollection()));
                viewHolder.setText(R.id.tv_relaynnum, ResUtils.getResShowNum(item.getResRelay()));
                viewHolder.setText(R.id.tv_praisennum, ResUtils.getResShowNum(item.getResPraise()));
            }
        };
    }


    public CommonAdapter getResourceSubjectAdapter(final List<SubjectBean> data) {

        return new CommonAdapter<SubjectBean>(context, R.layout.resource_list_subject_item, data) {

            @Override
            protected void convert(ViewHolder viewHolder, SubjectBean item, int position) {
                bindSubject(viewHolder, item, position);
            }

            protected void bindSubject(ViewHolder viewHolder, SubjectBean item, int position) {

                ImageView ivSubject = viewHolder.getView(R.id.iv_pic);

                // The poster spans the screen minus 28dp of margins. For example, on a 1080px
                // screen where 28dp converts to 84px, the width is 996px and the height becomes
                // 498px.
                int width = ScreenUtils.getScreenWidth(context) - PreferencesUtils.dip2px(context, 28);
                // The poster is half as high as it is wide.
                ivSubject.getLayoutParams().height = width / 2;

                Glide.with(mContext).load(Tools.getSmallImageUrl(item.getZtHaiBao()))
                        .error(R.drawable.defult_bg_img).placeholder(R.drawable.defult_bg_img).into(ivSubject);

                viewHolder.setText(R.id.tv_title, item.getZtName());

                // Only the last row gets the thin divider and all other rows get the big one. Both
                // branches set both views because a recycled row may still carry the other state.
                if (position == data.size() - 1) {
                    viewHolder.setVisible(R.id.tv_bigdivider, false);
                    viewHolder.setVisible(R.id.tv_thindivider, true);
                } else {
                    viewHolder.setVisible(R.id.tv_thindivider, false);
                    viewHolder.setVisible(R.id.tv_bigdivider, true);
                }
            }
        };
    }
}
