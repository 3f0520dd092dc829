/*
 * Binds a list of FocusItem records to rows of list_focus_item, one row per item in list order.
 * getView reuses a recycled row through the ViewHolder2 stored in its tag. It fills the header,
 * title and subtitle with colors parsed from the item, loads the icon from BUSINESS_URL plus the
 * item's icon path, and lays out up to four description slots from the semicolon-split desc. A
 * click on the whole row opens the item's forward route through MenuItemControl. The adapter keeps
 * a reference to the list it was given, so changes made to that list show once the adapter is told
 * its data changed.
 */
package com.mx.garrano.focus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.menupower.MenuItemControl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FocusAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, and the caller may still clear or
     * refill that list in place.
     */
    private ArrayList<FocusItem> items = new ArrayList<FocusItem>();

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag and read back in getView.
     */
    class ViewHolder2 {
        LinearLayout headLayout;
        ImageView logo;
        TextView headTitle;
        ImageView more;
        TextView title;
        TextView subtitle;
        Button jumpButton;
        LinearLayout descLayout;
        TextView desc1;
        TextView desc2;
        TextView desc3;
        TextView desc4;
    }

    public FocusAdapter(Context context, ArrayList<FocusItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public FocusItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder2 holder2 = null;
        // A null view means there is no row to recycle, so one is inflated and its children are
        // looked up once.
        if (view == null) {
            holder2 = new ViewHolder2();
            view = View.inflate(context, R.layout.list_focus_item, null);
            holder2.headLayout = (LinearLayout) view.findViewById(R.id.ll_head);
            holder2.logo = (ImageView) view.findViewById(R.id.iv_head_logo);
            holder2.headTitle = (TextView) view.findViewById(R.id.tv_head_title);
            holder2.more = (ImageView) view.findViewById(R.id.iv_head_more);
            holder2.title = (TextView) view.findViewById(R.id.tv_title);
            holder2.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            holder2.jumpButton = (Button) view.findViewById(R.id.btn_jump);
            holder2.descLayout = (LinearLayout) view.findViewById(R.id.ll_desc);
            holder2.desc1 = (TextView) view.findViewById(R.id.tv_desc1);
            holder2.desc2 = (TextView) view.findViewById(R.id.tv_desc2);
            holder2.desc3 = (TextView) view.findViewById(R.id.tv_desc3);
            holder2.desc4 = (TextView) view.findViewById(R.id.tv_desc4);
            view.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) view.getTag();
        }

        // Every field below is set on each call, because a recycled row still shows the previous
        // item's values until they are overwritten.
        final FocusItem item = getItem(position);
        holder2.headTitle.setText(item.name);
        holder2.title.setText(item.title);
        setTextColor(holder2.title, item.titlecolor);
        holder2.subtitle.setText(item.subtitle);
        setTextColor(holder2.subtitle, item.subtitlecolor);

        //handle the jump button
        if ("".equals(item.button)) {
            holder2.jumpButton.setVisibility(View.GONE);
        } else {
            holder2.jumpButton.setVisibility(View.GONE);
            holder2.jumpButton.setText(item.button);
        }

        // The image loader fills the logo view asynchronously, from the business base URL with the
        // item's icon path appended.
        ImageLoader.getInstance().displayImage(Constants.BUSINESS_URL + item.icon, holder2.logo);
        String desc = item.desc;
        // For example, desc "a;b;c" splits into three parts, and an empty desc yields one empty
        // part rather than an empty array.
        String[] details = desc.split(";");
        setDescsVisibilities(holder2, details);

        // The listener is replaced on each bind, so a recycled row opens the route of the item it
        // now shows, which is the final item captured here.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuItemControl control = new MenuItemControl(context);
                control.parse2Business(item.forward);
            }
        });
        return view;
    }

    /**
     * Color.parseColor throws on text it cannot read, and in that case the text falls back to a
     * fixed color.
     */
    private void setTextColor(TextView textView, String color) {
        try {
            textView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            textView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 有几个显示几个
     */
    private void setDescsVisibilities(ViewHolder2 holder2, String[] details) {
        // split never returns null, but returns an empty array when the string holds only
        // separators; the layout is hidden then.
        if (details == null || details.length == 0) {
            // With no parts the whole block is hidden and no branch below matches, so the
            // individual slots keep the state they had before.
            holder2.descLayout.setVisibility(View.GONE);
        } else {
            holder2.descLayout.setVisibility(View.VISIBLE);
        }

        // Slots by count: one part goes to desc2; two go to desc1 and desc4; three go to desc1,
        // desc2 and desc4; four or more fill all four, and parts past the fourth are dropped. Each
        // branch hides its unused slots because the row may be recycled.
        if (details.length == 1) {
            holder2.desc1.setVisibility(View.GONE);
            holder2.desc3.setVisibility(View.GONE);
            holder2.desc4.setVisibility(View.GONE);
            holder2.desc2.setText(details[0]);
            holder2.desc2.setVisibility(View.VISIBLE);
        } else if (details.length == 2) {
            holder2.desc2.setVisibility(View.GONE);
            holder2.desc3.setVisibility(View.GONE);
            holder2.desc1.setText(details[0]);
            holder2.desc4.setText(details[1]);
            holder2.desc1.setVisibility(View.VISIBLE);
            holder2.desc4.setVisibility(View.VISIBLE);
        } else if (details.length == 3) {
            // For "a;b;c", desc1 shows a, desc2 shows b and desc4 shows c, while desc3 stays
            // hidden.
            holder2.desc3.setVisibility(View.GONE);
            holder2.desc1.setText(details[0]);
            holder2.desc2.setText(details[1]);
            holder2.desc4.setText(details[2]);
            holder2.desc1.setVisibility(View.VISIBLE);
            holder2.desc2.setVisibility(View.VISIBLE);
            holder2.desc4.setVisibility(View.VISIBLE);
        } else if (details.length >= 4) {
            //大于4个的,先显示前4个
            holder2.desc1.setText(details[0]);
            holder2.desc2.setText(details[1]);
            holder2.desc3.setText(details[2]);
            holder2.desc4.setText(details[3]);
            holder2.desc1.setVisibility(View.VISIBLE);
            holder2.desc2.setVisibility(View.VISIBLE);
            holder2.desc3.setVisibility(View.VISIBLE);
            holder2.desc4.setVisibility(View.VISIBLE);

        }
    }
}
