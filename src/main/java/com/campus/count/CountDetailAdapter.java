/*
 * Feeds CountDetailBean rows into the detail dialog's list, each with a type header, a name and up
 * to three star icons. A row shows its type header and dividers only when its typeCode differs
 * from the previous row's, so the list must keep items of one type next to each other. Views are
 * recycled through ItemViewHolder, which is why the star icons are reset before each score is
 * drawn.
 */
package com.campus.count;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

public class CountDetailAdapter extends BaseAdapter {
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById; starViews
     * has exactly three slots, filled in getView.
     */
    class ItemViewHolder {
        TextView  typeView;
        TextView  topDivider;
        TextView  nameView;
        TextView  bigDivider;
        ImageView starViews[] = new ImageView[3];
    }

    private Context                    context;
    private ArrayList<CountDetailBean> items = new ArrayList<CountDetailBean>();

    public CountDetailAdapter(Context context, ArrayList<CountDetailBean> items) {
        this.context = context;
        // Keeps the caller's list reference, so changes the caller makes show after
        // notifyDataSetChanged.
        this.items = items;
    }

    private void resetStars(ItemViewHolder holder) {
        for (int i = 0; i < holder.starViews.length; i++) {
            holder.starViews[i].setImageResource(R.drawable.count_ic_index_star_empty);
        }
    }

    private void setStarScore(ItemViewHolder holder, int score) {
        // A recycled row keeps its earlier icons: without this reset, a row that showed three
        // stars and is reused for score 1 would still show two stale full stars.
        resetStars(holder);
        // Only three star views exist; each star past the third throws and is caught, so the
        // display caps at three, and a score of zero or below leaves all stars empty.
        for (int i = 0; i < score; i++) {
            try {
                holder.starViews[i].setImageResource(R.drawable.count_ic_index_star_full);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CountDetailBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = View.inflate(context, R.layout.count_dialog_item, null);

            holder.typeView = (TextView) convertView.findViewById(R.id.tv_typename);

            holder.topDivider = (TextView) convertView.findViewById(R.id.tv_topdivider);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.bigDivider = (TextView) convertView.findViewById(R.id.tv_bigdivider);

            holder.starViews[0] = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.starViews[1] = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.starViews[2] = (ImageView) convertView.findViewById(R.id.iv_star3);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        CountDetailBean item = items.get(position);

        holder.typeView.setText(item.getTypeName());
        holder.nameView.setText(item.getName());
        // The first row always opens a group: type header and top divider show, but no big divider
        // above it.
        if (position == 0) {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bigDivider.setVisibility(View.GONE);
        } else {
            CountDetailBean lastItem = items.get(position - 1);
            // Same type as the row above: the header is hidden to merge the two rows into one
            // group; a new type shows the header with a big divider separating it from the
            // previous group.
            if (item.getTypeCode().equals(lastItem.getTypeCode())) {
                holder.typeView.setVisibility(View.GONE);
                holder.topDivider.setVisibility(View.GONE);
                holder.bigDivider.setVisibility(View.GONE);
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bigDivider.setVisibility(View.VISIBLE);
            }

        }

        setStarScore(holder, item.getScore());

        return convertView;
    }
}
