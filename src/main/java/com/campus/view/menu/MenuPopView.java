/*
 * Shows a set of SelectBean items as a single-choice menu, either as a vertical list or as a grid,
 * with an optional cancel and confirm row beneath. setViewType picks which inflated container and
 * button row are visible. setDefaultAdapter then builds the matching adapter, so call them in that
 * order: the adapter factory branches on viewType. Both adapters and every setter share
 * selectPosition and redraw through notifyDataSetChanged. Without buttons a tap reports its index
 * at once; with buttons, the confirm button reports the current selectPosition.
 */
package com.campus.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.view.dialog.SelectBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class MenuPopView extends RelativeLayout {
    /**
     * In modes 0 and 2 the button row is hidden and a tap reports the selection. In modes 1 and 3
     * the row is shown and the report waits for confirm.
     */
    public static final int GRIDVIEW_ONLY = 2;
    public static final int GRIDVIEW_WITHBTN = 3;
    public static final int LISTVIEW_ONLY = 0;
    public static final int LISTVIEW_WITHBTN = 1;

    private ListView listView;
    private CommonAdapter adapter;
    private GridView gridView;
    private List<SelectBean> data;
    private LinearLayout buttonLayout;
    private TextView cancelView;
    private TextView sureView;
    private SelectListener selectListener;
    private int viewType = LISTVIEW_ONLY;
    /**
     * -1 means no item is highlighted, and it is also what getIndex returns when no item matches.
     */
    private int selectPosition = -1;
    private Context context;
    private View contentView;

    public MenuPopView(Context context) {
        this(context, null);
    }

    public MenuPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Because this view is passed as root, the layout is attached as its child and inflate
        // returns the root, so contentView is this view itself.
        contentView = View.inflate(context, R.layout.menu_common_popview, this);
        // Must run after inflation, since it looks the children up inside contentView.
        findView();
    }

    private CommonAdapter createListAdapter(List<SelectBean> data) {
        this.data = data;
        return new CommonAdapter(context, R.layout.menu_list_item, data) {
            protected void bindItem(ViewHolder holder, final SelectBean bean, final int position) {
                holder.setText(R.id.tv_name, bean.name);
                // Only the row whose index equals selectPosition gets the check mark and blue
                // text; all other rows are reset because rows are recycled.
                if (selectPosition == position) {
                    holder.setVisible(R.id.iv_check, true);
                    holder.setTextColor(R.id.tv_name, R.color.color_blue);
                } else {
                    holder.setInvisible(R.id.iv_check);
                    holder.setTextColor(R.id.tv_name, R.color.color_title);
                }
                holder.getConvertView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the index and redrawing every row clears the previous highlight.
                        // Only LISTVIEW_ONLY notifies the listener here; LISTVIEW_WITHBTN waits
                        // for the confirm button.
                        selectPosition = position;
                        notifyDataSetChanged();
                        if (selectListener != null && viewType == LISTVIEW_ONLY) {
                            selectListener.select(selectPosition);
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                // Each item is cast to SelectBean, so the list must contain only SelectBean
                // objects.
                bindItem(holder, (SelectBean) item, position);
            }
        };
    }

    private CommonAdapter createGridAdapter(List<SelectBean> data) {
        this.data = data;
        return new CommonAdapter(context, R.layout.menu_gv_item, data) {
            protected void bindItem(ViewHolder holder, SelectBean bean, final int position) {
                holder.setText(R.id.btn, bean.name);
                // The same recycling rule applies: colour and background are set in both branches
                // so a reused cell never keeps an old highlight.
                if (selectPosition == position) {
                    holder.setTextColor(R.id.btn, R.color.color_blue);
                    holder.setBackgroundRes(R.id.btn, R.drawable.bg_button_small_transparent);
                } else {
                    holder.setTextColor(R.id.btn, R.color.color_message);
                    holder.setBackgroundRes(R.id.btn, R.drawable.bg_button_small_gray_transparent);
                }
                holder.setOnClickListener(R.id.btn, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPosition = position;
                        notifyDataSetChanged();
                        // Only GRIDVIEW_ONLY reports on tap; GRIDVIEW_WITHBTN defers the report to
                        // the confirm button.
                        if (selectListener != null && viewType == GRIDVIEW_ONLY) {
                            selectListener.select(selectPosition);
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (SelectBean) item, position);
            }
        };
    }

    public void findView() {
        listView = (ListView) contentView.findViewById(R.id.lv);
        gridView = (GridView) contentView.findViewById(R.id.gv);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.ll_btn);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        sureView = (TextView) contentView.findViewById(R.id.tv_sure);
    }

    /**
     * Returns the first index whose id equals bean.id, or -1 if the list is null or empty, the
     * bean is null, or nothing matches. For example, with ids [a, b, c] and bean.id b, the result
     * is 1.
     */
    public int getIndex(SelectBean bean) {
        if (ListUtils.isEmpty(data) || bean == null) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            if (bean.id.equals(data.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the stored list and the selection, then redraws only if an adapter has already been
     * set.
     */
    public void setData(List<SelectBean> data, int selectPosition) {
        this.data = data;
        this.selectPosition = selectPosition;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public View setDefaultAdapter(List<SelectBean> data) {
        // Any viewType outside 0–3 matches neither branch, so no adapter is built, yet contentView
        // is still returned.
        if (viewType == LISTVIEW_ONLY || viewType == LISTVIEW_WITHBTN) {
            adapter = createListAdapter(data);
            listView.setAdapter(adapter);
        } else if (viewType == GRIDVIEW_ONLY || viewType == GRIDVIEW_WITHBTN) {
            adapter = createGridAdapter(data);
            gridView.setAdapter(adapter);
        }
        return contentView;
    }

    /**
     * 自定义GVAdapter
     *
     * @param adapter
     */
    public void setGvAdapter(CommonAdapter adapter) {
        // Storing the custom adapter in this.adapter lets the setters' notifyDataSetChanged calls
        // reach it.
        this.adapter = adapter;
        gridView.setAdapter(adapter);
    }

    /**
     * 自定义LVAdapter
     *
     * @param adapter
     */
    public void setLvAdapter(CommonAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setSelect(List<SelectBean> data, SelectBean bean) {
        this.data = data;
        // The index is resolved against the list just stored, so a bean that is not found clears
        // the highlight to -1.
        this.selectPosition = getIndex(bean);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        // The cancel and confirm buttons get click handlers only here, so they do nothing until a
        // listener is set. Each handler reads the field at click time.
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MenuPopView.this.selectListener != null) {
                    MenuPopView.this.selectListener.cancel();
                }
            }
        });
        sureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MenuPopView.this.selectListener != null) {
                    // Reports whatever selectPosition holds, which is -1 if nothing has been
                    // chosen.
                    MenuPopView.this.selectListener.select(selectPosition);
                }
            }
        });
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public MenuPopView setViewType(int viewType) {
        this.viewType = viewType;
        // Each of the four modes shows exactly one of the list or grid; only the WITHBTN modes
        // show the button row.
        if (viewType == LISTVIEW_ONLY) {
            listView.setVisibility(VISIBLE);
            gridView.setVisibility(GONE);
            buttonLayout.setVisibility(GONE);
        } else if (viewType == LISTVIEW_WITHBTN) {
            listView.setVisibility(VISIBLE);
            gridView.setVisibility(GONE);
            buttonLayout.setVisibility(VISIBLE);
        } else if (viewType == GRIDVIEW_ONLY) {
            listView.setVisibility(GONE);
            gridView.setVisibility(VISIBLE);
            buttonLayout.setVisibility(GONE);
        } else if (viewType == GRIDVIEW_WITHBTN) {
            listView.setVisibility(GONE);
            gridView.setVisibility(VISIBLE);
            buttonLayout.setVisibility(VISIBLE);
        }
        return this;
    }

    public void showPosition() {
        if (viewType == LISTVIEW_ONLY || viewType == LISTVIEW_WITHBTN) {
            // The scroll is posted with a 50 ms delay so it runs later on the UI thread, and
            // selectPosition is read when the runnable runs, not when it is posted.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(selectPosition);
                }
            }, 50);
        } else if (viewType == GRIDVIEW_ONLY || viewType == GRIDVIEW_WITHBTN) {
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.smoothScrollToPosition(selectPosition);
                }
            }, 50);
        }
    }

    /**
     * Has no members and is kept only in source, so it adds nothing at runtime and does not
     * restrict the int values passed to setViewType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }
}
