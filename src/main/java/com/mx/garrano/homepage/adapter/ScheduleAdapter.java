/*
 * Lists to-do entries taken from a ScheduleResult. setData copies the result's worklist into the
 * adapter's own list and keeps the result for its fallback URL. Each row shows "【sort】content",
 * with the highlight fragments in blue. A click opens the entry's forwardurl through
 * MenuItemControl.parse2Business. If that is empty, it opens the result's URL in WebviewActivity.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.R;
import com.mx.garrano.homepage.bean.ScheduleBean;
import com.mx.garrano.homepage.bean.ScheduleResult;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and refilled only by setData, so the caller's worklist list itself is
     * never kept.
     */
    private List<ScheduleBean> items = new ArrayList<ScheduleBean>();
    private Context context;
    private ScheduleResult result;

    public ScheduleAdapter(Context context) {
        this.context = context;
    }

    static class ScheduleViewHolder {
        TextView textView;
    }

    /**
     * A null bean or empty content clears the text. The highlight string holds fragments separated
     * by "##", and only the first occurrence of each fragment is colored. For example, sort 1,
     * content "Meeting at 3" and highlight "Meeting##3" give "【1】Meeting at 3", coloring 3 to 10
     * for "Meeting" and 14 to 15 for "3". The sort prefix is searched too, so a fragment that also
     * appears there colors the prefix instead.
     */
    private void formatScheduleText(ScheduleBean bean, TextView textView) {
        if (bean == null || TextUtils.isEmpty(bean.getContent())) {
            textView.setText("");
        } else {
            String text = "【" + bean.getSort() + "】" + bean.getContent();
            if (TextUtils.isEmpty(bean.getHighlight())) {
                textView.setText(text);
            } else {
                String[] highLights = bean.getHighlight().split("##");
                SpannableString spannText = new SpannableString(text);
                // A single span object supplies the color. Each matched fragment gets its own
                // copy of it, so every fragment stays colored.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        this.context.getResources().getColor(R.color.color_blue));
                for (int i = 0; i < highLights.length; i++) {
                    String str = highLights[i];
                    // For a fragment that is not found, indexOf returns -1, so start and end are
                    // used only after the contains check below. Empty fragments, such as the
                    // middle one from "a####b", are skipped.
                    int start = text.indexOf(str);
                    int end = start + str.length();
                    if (!TextUtils.isEmpty(str) && text.contains(str)) {
                        spannText.setSpan(new ForegroundColorSpan(
                                foregroundColorSpan.getForegroundColor()), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(spannText);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ScheduleBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.homepage_schedule_item, null);
            holder = new ScheduleViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }
        final ScheduleBean bean = items.get(position);

        formatScheduleText(bean, holder.textView);

        // A new listener is set on each bind, so a recycled row acts on the bean it now shows. If
        // forwardurl is empty, the result's URL opens in WebviewActivity under a fixed title. If
        // that URL is also empty, the click does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(bean.getForwardurl())) {
                    if (!TextUtils.isEmpty(result.getUrl())) {
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("title", "当前待办");
                        intent.putExtra("url", result.getUrl());
                        context.startActivity(intent);
                    }
                    return;
                }
                MenuItemControl control = new MenuItemControl(context);
                control.parse2Business(bean.getForwardurl());
            }
        });
        return convertView;
    }

    /**
     * A null result or an empty worklist leaves the list empty. The result is stored even when it
     * is null. The view is not refreshed here.
     */
    public void setData(ScheduleResult result) {
        this.result = result;
        items.clear();
        if (result != null && !ListUtils.isEmpty(result.getWorklist())) {
            items.addAll(result.getWorklist());
        }
    }
}
