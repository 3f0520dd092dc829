/*
 * Builds the list adapters for the inspection screens: record lists with head and content rows,
 * offline upload queues, per-person progress, several kinds of check-point list, and sample
 * problems. Each public getter wraps the caller's list in a CommonAdapter or MultiItemTypeAdapter.
 * Each adapter's convert hook hands the row to a bind method, which fills that row's views from
 * one bean. getPersonAdapter and getPointAdapter pick a variant by comparing an orgGroup string
 * with fixed literals. Taps on row parts go to an AdapterClickActionListener as a position plus an
 * action code, so the caller maps the position back to its own list. The only shared state is the
 * Context given to the constructor.
 */
package com.campus.inspection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.MultiItemTypeAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.baseadapter.base.ItemViewDelegate;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.inspection.bean.PersonDataBean;
import com.campus.inspection.bean.PointDataBean;
import com.campus.inspection.bean.RecordBean;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AdapterHelp {
    /**
     * Context handed to each adapter built by this helper. It is held for the helper's whole life.
     */
    private Context context;

    public AdapterHelp(Context context) {
        this.context = context;
    }

    /**
     * One list holds both head rows and content rows. A RecordBean goes to the head delegate when
     * isHead() is true and to the content delegate otherwise, so each item matches exactly one
     * delegate. The listener may be null, in which case taps on the location and detail views do
     * nothing.
     */
    public MultiItemTypeAdapter getRecordAdapter(final String type, List<RecordBean> list, final AdapterClickActionListener listener) {
        return new MultiItemTypeAdapter<RecordBean>(context, list)
                .addItemViewDelegate(createHeadDelegate())
                .addItemViewDelegate(createContentDelegate(type, listener));
    }

    /**
     * Delegate for rows whose bean is marked as a head. It inflates the head layout and shows the
     * group name and should-check status.
     */
    private ItemViewDelegate<RecordBean> createHeadDelegate() {
        return new ItemViewDelegate<RecordBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.inspection_list_record_head_item;
            }

            @Override
            public boolean isForViewType(RecordBean item, int position) {
                return isHeadRecord(item, position);
            }

            @Override
            public void convert(ViewHolder holder, RecordBean record, int position) {
                bindHeadView(holder, record, position);
            }

            // The position argument is ignored. The choice rests only on the bean's own head flag.
            public boolean isHeadRecord(RecordBean bean, int position) {
                return bean.isHead();
            }

            // Fills a head row. The should-check names come as one comma-separated string, and
            // each comma becomes two spaces, so "A,B" shows as "A  B".
            public void bindHeadView(ViewHolder holder, RecordBean record, int position) {
                holder.setText(R.id.tv_name, record.getNormShowName());
                holder.setText(R.id.tv_shouldname, "应查人:  " + record.getShouldusername().replace(",", "  "));
                // Both views are set in each branch because recycled rows keep the visibility of
                // the row they last showed. The icon and the name line appear together only when
                // completestatus is exactly 4.
                if (record.getCompletestatus() == 4) {
                    holder.setVisible(R.id.iv_state, true);
                    holder.setVisible(R.id.tv_shouldname, true);
                } else {
                    holder.setVisible(R.id.iv_state, false);
                    holder.setVisible(R.id.tv_shouldname, false);
                }
            }
        };
    }

    /**
     * Delegate for every non-head RecordBean. Only the listener is used inside; it is captured by
     * the click handlers built at bind time.
     */
    private ItemViewDelegate<RecordBean> createContentDelegate(String type, final AdapterClickActionListener listener) {
        return new ItemViewDelegate<RecordBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.inspection_list_record_content_item;
            }

            @Override
            public boolean isForViewType(RecordBean item, int position) {
                return isContentRecord(item, position);
            }

            @Override
            public void convert(ViewHolder holder, RecordBean record, final int i) {
                bindContentView(holder, record, i);
            }

            // Exact complement of the head test, which keeps the two delegates from overlapping or
            // leaving an item unmatched.
            public boolean isContentRecord(RecordBean bean, int position) {
                return !bean.isHead();
            }

            // Writes one content row from a single RecordBean.
            public void bindContentView(ViewHolder holder, RecordBean record, final int i) {
                // The same checktime is formatted twice: a date part for tv_date and a clock part
                // for tv_time.
                holder.setText(R.id.tv_date, Utils.formatDate(record.getChecktime(), "yyyy-MM-dd"));
                holder.setText(R.id.tv_time, Utils.formatDate(record.getChecktime(), "HH:mm"));
                holder.setText(R.id.tv_checker, record.getCheckusername());
                // Only checkstatus 0 counts as normal ("正常", message colour). Any other value,
                // including unexpected codes, shows "异常" in red.
                if (record.getCheckstatus() == 0) {
                    holder.setText(R.id.tv_status, "正常");
                    holder.setTextColorRes(R.id.tv_status, R.color.color_message);
                } else {
                    holder.setText(R.id.tv_status, "异常");
                    holder.setTextColorRes(R.id.tv_status, R.color.color_red);
                }
                // The location icon shows only for checkisout equal to 2. Other values hide it
                // with setInvisible rather than setVisible(false).
                if (record.getCheckisout() == 2) {
                    holder.setVisible(R.id.iv_location, true);
                } else {
                    holder.setInvisible(R.id.iv_location);
                }
                // TextUtils.isEmpty treats both null and "" as empty, so the detail link appears
                // only when a question id is present.
                if (TextUtils.isEmpty(record.getQuestionid())) {
                    holder.setInvisible(R.id.tv_detail);
                } else {
                    holder.setVisible(R.id.tv_detail, true);
                }
                // The position i is captured when the row is bound and sent with
                // RECORD_CLICK_LOCATION. The caller resolves the record from its own copy of the
                // list.
                holder.setOnClickListener(R.id.iv_location, new View.OnClickListener() { // 定位
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.dealClick(i, InspectionConstant.RECORD_CLICK_LOCATION);
                    }
                });
                // Same as the location tap, but sends RECORD_CLICK_DETAIL so the caller can tell
                // the two actions apart for the same position.
                holder.setOnClickListener(R.id.tv_detail, new View.OnClickListener() { // 详情
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.dealClick(i, InspectionConstant.RECORD_CLICK_DETAIL);
                    }
                });
            }
        };
    }

    //================================================================================================ 数据同步

    public CommonAdapter<InspectionRecordBean> getOffLUploadAdapter(final List<InspectionRecordBean> list) {
        // Single-layout adapter for records still waiting in the upload queue. Each row shows the
        // creation time, an upload-state icon and a short description.
        return new CommonAdapter<InspectionRecordBean>(context, R.layout.inspection_list_upload, list) {
            @Override
            protected void convert(ViewHolder holder, InspectionRecordBean o, int i) {
                bindUploadItem(holder, o, i);
            }

            protected void bindUploadItem(ViewHolder holder, InspectionRecordBean bean, int position) {
                holder.setText(R.id.tv_time, Utils.formatDate(bean.getCreatetime(), "yyyy-MM-dd HH:mm"));
                // uploadstatus 1 sets a static waiting drawable directly. uploadstatus 0 loads the
                // uploading drawable through Glide into the same ImageView.
                if (bean.getUploadstatus() == 1) { // 等待上传
                    holder.setImageResource(R.id.iv_state, R.drawable.inspection_ic_waiting);
                } else if (bean.getUploadstatus() == 0) { // 上传中
                    Glide.with(mContext)
                            .load(R.drawable.inspection_ic_uploading)
                            .into((ImageView) holder.getView(R.id.iv_state));
                }

                // A status of 0 shows the fixed label "正常". Any other status shows the record's
                // own content text instead.
                if (bean.getStatus() == 0) {
                    holder.setText(R.id.tv_des, "正常");
                } else {
                    holder.setText(R.id.tv_des, bean.getContent());
                }
            }
        };
    }

    /**
     * Single-layout adapter for records whose upload did not succeed. Each row has a more button
     * that is reported to the listener.
     */
    public CommonAdapter<InspectionRecordBean> getOffLFailAdapter(final List<InspectionRecordBean> list, final AdapterClickActionListener listener) {
        return new CommonAdapter<InspectionRecordBean>(context, R.layout.inspection_list_upload_fail, list) {
            @Override
            protected void convert(ViewHolder holder, InspectionRecordBean o, int i) {
                bindUploadFailItem(holder, o, i);
            }

            protected void bindUploadFailItem(ViewHolder holder, InspectionRecordBean bean, final int i) {
                holder.setText(R.id.tv_time, Utils.formatDate(bean.getCreatetime(), "yyyy-MM-dd HH:mm"));
                // uploadstatus 8 shows "联网失败" and 3 shows "上传失败". Every other value falls through
                // to the server error message of the item at position i.
                if (bean.getUploadstatus() == 8) { // 联网失败
                    holder.setText(R.id.tv_des, "联网失败");
                } else if (bean.getUploadstatus() == 3) {
                    holder.setText(R.id.tv_des, "上传失败");
                } else {
                    holder.setText(R.id.tv_des, list.get(i).getErrormsg());
                }

                // The layout resource id inspection_list_upload_fail serves as the action code. A
                // listener shared across adapters can therefore tell this tap from the record-list
                // actions.
                holder.setOnClickListener(R.id.iv_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.dealClick(i, R.layout.inspection_list_upload_fail);
                        }
                    }
                });
            }
        };
    }

    /**
     * Only the literal "0" selects the completion-rate rows. Any other value, null included, gets
     * the uncompleted-task rows. Calling equals on the constant avoids a NullPointerException when
     * orgGroup is null.
     */
    public CommonAdapter getPersonAdapter(String orgGroup, List<PersonDataBean> list) {
        if ("0".equals(orgGroup)) {
            return getPersonRateAdapter(list);
        }

        return getPersonUncompleteAdapter(list);
    }

    /**
     * The image options are built once per adapter and shared by all its rows. Head photos are
     * stretched, cached in memory and on disc, and drawn with RoundedBitmapDisplayer(90).
     * head_boy_circle is used while loading, for an empty URI and on failure.
     */
    public CommonAdapter getPersonRateAdapter(List<PersonDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle)
                .showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .build();

        return new CommonAdapter<PersonDataBean>(this.context, R.layout.inspection_list_person_rate_item, list) {
            @Override
            protected void convert(ViewHolder holder, PersonDataBean o, int i) {
                bindPersonRateItem(holder, o, i);
            }

            protected void bindPersonRateItem(ViewHolder holder, PersonDataBean bean, int position) {
                // Falls back to the user code when the user name is null or empty.
                holder.setText(R.id.tv_name, TextUtils.isEmpty(bean.getUsername()) ? bean.getUsercode() : bean.getUsername());

                // The bar is driven by raw counts, not the rate string. For example, 3 checked of
                // 8 total sets progress 3 of max 8 and shows "3/8". completionrate is displayed
                // exactly as delivered.
                int num = bean.getCheckedtasknum();
                int total = bean.getTotaltasknum();
                holder.setProgress(R.id.pb_rate, num, total);
                holder.setText(R.id.tv_progress, num + "/" + total);
                holder.setText(R.id.tv_rate, bean.getCompletionrate());
                holder.setImageNet(R.id.iv_head, bean.getHeadphoto(), options);
            }
        };
    }

    /**
     * Same avatar options as the rate adapter, but the rows list overdue and checked task counts
     * for each person.
     */
    public CommonAdapter getPersonUncompleteAdapter(List<PersonDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle)
                .showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .build();

        return new CommonAdapter<PersonDataBean>(this.context, R.layout.inspection_list_person_uncomplete_item, list) {
            @Override
            protected void convert(ViewHolder holder, PersonDataBean o, int i) {
                bindPersonUncompleteItem(holder, o, i);
            }

            protected void bindPersonUncompleteItem(ViewHolder holder, PersonDataBean bean, int position) {
                holder.setText(R.id.tv_name, TextUtils.isEmpty(bean.getUsername()) ? bean.getUsercode() : bean.getUsername());
                // The overdue text is always written, then shown only when deadtasknum is above 0.
                holder.setText(R.id.tv_outdate, bean.getDeadtasknum() + "项过期");
                // The checked count gets a trailing comma only while the overdue label is visible.
                // For example, 5 checked with 2 overdue gives "5项已检查," plus "2项过期", while 5
                // checked with 0 overdue gives "5项已检查" alone.
                if (bean.getDeadtasknum() > 0) {
                    holder.setVisible(R.id.tv_outdate, true);
                    holder.setText(R.id.tv_checked, bean.getCheckedtasknum() + "项已检查,");
                } else {
                    holder.setVisible(R.id.tv_outdate, false);
                    holder.setText(R.id.tv_checked, bean.getCheckedtasknum() + "项已检查");
                }
                holder.setImageNet(R.id.iv_head, bean.getHeadphoto(), options);
            }
        };
    }

    /**
     * "-1" or "4" selects the organisation history rows, "0" the history rows and "1" the
     * need-check rows. Any other value, including "2" and "3", goes to the common adapter, which
     * receives orgGroup as its type and changes its columns by it.
     */
    public CommonAdapter getPointAdapter(String orgGroup, List<PointDataBean> list) {
        if ("-1".equals(orgGroup) || "4".equals(orgGroup)) {
            return getPointOrgHistoryAdapter(list);
        } else if ("0".equals(orgGroup)) {
            return getPointHistoryAdapter(list);
        } else if ("1".equals(orgGroup)) {
            return getPointNeedCheckAdapter(list);
        }

        return getPointCommonAdapter(orgGroup, list);
    }

    /**
     * Point images use a square placeholder for loading, empty URI and failure, with no rounded
     * displayer. The list itself is captured so each row can compare its sort id with the previous
     * row's.
     */
    public CommonAdapter getPointCommonAdapter(final String type, final List<PointDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.main_defult_image_square)
                .showImageForEmptyUri(R.drawable.main_defult_image_square)
                .showImageOnFail(R.drawable.main_defult_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new CommonAdapter<PointDataBean>(this.context, R.layout.inspection_list_point_item, list) {
            @Override
            protected void convert(ViewHolder holder, PointDataBean o, int i) {
                bindPointCommonItem(holder, o, i);
            }

            protected void bindPointCommonItem(ViewHolder holder, PointDataBean bean, int position) {
                holder.setText(R.id.tv_group, bean.getSortname());
                holder.setText(R.id.tv_name, bean.getPointname());

                // group header only on the first item of each sort
                if (position == 0) {
                    // The header test assumes the list is ordered so that each sort's points are
                    // contiguous. For sort ids A, A, B, A the headers appear at positions 0, 2 and
                    // 3, so A gets two headers.
                    holder.setVisible(R.id.tv_group, true);
                } else if (!bean.getSortid().equals(list.get(position - 1).getSortid())) {
                    holder.setVisible(R.id.tv_group, true);
                } else {
                    holder.setVisible(R.id.tv_group, false);
                }

                // The status label and its caption appear only for type "2". Within it,
                // currentstatus 0 is normal and any other value is shown as abnormal in red.
                if ("2".equals(type)) {
                    holder.setVisible(R.id.tv_status_des, true);
                    holder.setVisible(R.id.tv_status, true);
                    if (bean.getCurrentstatus() == 0) {
                        holder.setText(R.id.tv_status, "正常");
                        holder.setTextColorRes(R.id.tv_status, R.color.color_message);
                    } else {
                        holder.setText(R.id.tv_status, "异常");
                        holder.setTextColorRes(R.id.tv_status, R.color.color_red);
                    }
                } else {
                    holder.setVisible(R.id.tv_status_des, false);
                    holder.setVisible(R.id.tv_status, false);
                }

                // The info line changes with type: "2" shows the completion time as HH:mm, "3"
                // shows the abnormal item text, and all other types show the overdue checkers with
                // commas turned into double spaces.
                if ("2".equals(type)) {
                    holder.setText(R.id.tv_info_des, "完成时间:");
                    holder.setText(R.id.tv_info, Utils.formatDate(bean.getCompletetime(), "HH:mm"));
                } else if ("3".equals(type)) {
                    holder.setText(R.id.tv_info_des, "异常项:");
                    holder.setText(R.id.tv_info, bean.getAbnormal());
                } else {
                    holder.setText(R.id.tv_info_des, "过期检查人:");
                    holder.setText(R.id.tv_info, bean.getCheckusername().replace(",", "  "));
                }

                // The hand-report icon shows only for handreport equal to 2. Otherwise it is
                // hidden with setInvisible.
                if (bean.getHandreport() == 2) {
                    holder.setVisible(R.id.iv_handreport, true);
                } else {
                    holder.setInvisible(R.id.iv_handreport);
                }

                // The stored picture reference goes through Tools.getDisplaySmallImageUrl before
                // loading, and the adapter-wide options handle placeholder and caching.
                holder.setImageNet(R.id.iv_point, Tools.getDisplaySmallImageUrl(bean.getPointpic()), options);
            }
        };
    }

    /**
     * History rows of points, grouped by sort like the common rows, showing check time and overdue
     * count instead of status.
     */
    public CommonAdapter getPointHistoryAdapter(final List<PointDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.main_defult_image_square)
                .showImageForEmptyUri(R.drawable.main_defult_image_square)
                .showImageOnFail(R.drawable.main_defult_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new CommonAdapter<PointDataBean>(this.context, R.layout.inspection_list_point_history_item, list) {
            @Override
            protected void convert(ViewHolder holder, PointDataBean o, int i) {
                bindPointHistoryItem(holder, o, i);
            }

            protected void bindPointHistoryItem(ViewHolder holder, PointDataBean bean, int position) {
                holder.setText(R.id.tv_group, bean.getSortname());
                holder.setText(R.id.tv_name, bean.getPointname());

                if (position == 0) {
                    holder.setVisible(R.id.tv_group, true);
                } else if (!bean.getSortid().equals(list.get(position - 1).getSortid())) {
                    holder.setVisible(R.id.tv_group, true);
                } else {
                    holder.setVisible(R.id.tv_group, false);
                }

                holder.setText(R.id.tv_checktime, "检查时间:  " + Utils.formatDate(bean.getCompletetime(), "yyyy-MM-dd HH:mm"));
                // The formatted time is written first and then hidden when completetime is 0. A
                // zero time therefore never shows a formatted epoch value.
                if (bean.getCompletetime() == 0) {
                    holder.setVisible(R.id.tv_checktime, false);
                } else {
                    holder.setVisible(R.id.tv_checktime, true);
                }
                // The overdue label reads like "3项过期" and is hidden for counts below 1, so 0 or a
                // negative count shows nothing.
                holder.setText(R.id.tv_deadnum, bean.getDeadchecknum() + "项过期");
                if (bean.getDeadchecknum() < 1) {
                    holder.setVisible(R.id.tv_deadnum, false);
                } else {
                    holder.setVisible(R.id.tv_deadnum, true);
                }
                holder.setImageNet(R.id.iv_point, Tools.getDisplaySmallImageUrl(bean.getPointpic()), options);
            }
        };
    }

    /**
     * Need-check rows add the number of items still to check and the current status to the
     * sort-grouped point layout.
     */
    public CommonAdapter getPointNeedCheckAdapter(final List<PointDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.main_defult_image_square)
                .showImageForEmptyUri(R.drawable.main_defult_image_square)
                .showImageOnFail(R.drawable.main_defult_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new CommonAdapter<PointDataBean>(this.context, R.layout.inspection_list_point_needcheck_item, list) {
            @Override
            protected void convert(ViewHolder holder, PointDataBean o, int i) {
                bindPointNeedCheckItem(holder, o, i);
            }

            protected void bindPointNeedCheckItem(ViewHolder holder, PointDataBean bean, int position) {
                holder.setText(R.id.tv_group, bean.getSortname());
                holder.setText(R.id.tv_name, bean.getPointname());
                // The count is shown with the suffix "项" appended, for example 4 becomes "4项".
                holder.setText(R.id.tv_needcheck, bean.getNeedcheck() + "项");

                if (position == 0) {
                    holder.setVisible(R.id.tv_group, true);
                } else if (!bean.getSortid().equals(list.get(position - 1).getSortid())) {
                    holder.setVisible(R.id.tv_group, true);
                } else {
                    holder.setVisible(R.id.tv_group, false);
                }

                // Colours follow the same rule as the common rows: currentstatus 0 gets the
                // message colour, anything else gets red with "异常".
                if (bean.getCurrentstatus() == 0) {
                    holder.setText(R.id.tv_status, "正常");
                    holder.setTextColorRes(R.id.tv_status, R.color.color_message);
                } else {
                    holder.setText(R.id.tv_status, "异常");
                    holder.setTextColorRes(R.id.tv_status, R.color.color_red);
                }

                if (bean.getHandreport() == 2) {
                    holder.setVisible(R.id.iv_handreport, true);
                } else {
                    holder.setInvisible(R.id.iv_handreport);
                }

                holder.setImageNet(R.id.iv_point, Tools.getDisplaySmallImageUrl(bean.getPointpic()), options);
            }
        };
    }

    /**
     * Organisation history rows show who actually checked each point and how many items are
     * overdue, grouped by sort.
     */
    public CommonAdapter getPointOrgHistoryAdapter(final List<PointDataBean> list) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.main_defult_image_square)
                .showImageForEmptyUri(R.drawable.main_defult_image_square)
                .showImageOnFail(R.drawable.main_defult_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new CommonAdapter<PointDataBean>(this.context, R.layout.inspection_list_point_org_history_item, list) {
            @Override
            protected void convert(ViewHolder holder, PointDataBean o, int i) {
                bindPointOrgHistoryItem(holder, o, i);
            }

            protected void bindPointOrgHistoryItem(ViewHolder holder, PointDataBean bean, int position) {
                holder.setText(R.id.tv_group, bean.getSortname());
                holder.setText(R.id.tv_name, bean.getPointname());

                if (position == 0) {
                    holder.setVisible(R.id.tv_group, true);
                } else if (!bean.getSortid().equals(list.get(position - 1).getSortid())) {
                    holder.setVisible(R.id.tv_group, true);
                } else {
                    holder.setVisible(R.id.tv_group, false);
                }

                // The names are written with commas replaced before the emptiness test. An empty
                // name string hides both the caption and the name view together.
                holder.setText(R.id.tv_realcheck, bean.getRealcheckusername().replace(",", "  "));
                if (TextUtils.isEmpty(bean.getRealcheckusername())) {
                    holder.setVisible(R.id.tv_checkdes, false);
                    holder.setVisible(R.id.tv_realcheck, false);
                } else {
                    holder.setVisible(R.id.tv_checkdes, true);
                    holder.setVisible(R.id.tv_realcheck, true);
                }
                // The overdue count follows the history rule: text always set, shown only when
                // deadchecknum is at least 1.
                holder.setText(R.id.tv_deadnum, bean.getDeadchecknum() + "项过期");
                if (bean.getDeadchecknum() < 1) {
                    holder.setVisible(R.id.tv_deadnum, false);
                } else {
                    holder.setVisible(R.id.tv_deadnum, true);
                }
                holder.setImageNet(R.id.iv_point, Tools.getDisplaySmallImageUrl(bean.getPointpic()), options);
            }
        };
    }

    /**
     * Adapter for sample problems. Each row shows the content, the recorder's name after a fixed
     * label, and a timestamp down to the second.
     */
    public CommonAdapter<SampleProblemBean> getProblemAdapter(List<SampleProblemBean> list) {
        return new CommonAdapter<SampleProblemBean>(context, R.layout.exam_problem_lv_item, list) {
            @Override
            protected void convert(ViewHolder holder, SampleProblemBean o, int i) {
                bindProblemItem(holder, o, i);
            }

            protected void bindProblemItem(ViewHolder holder, SampleProblemBean bean, int position) {
                holder.setText(R.id.tv_content, bean.getContent());
                // The recorder label is a fixed prefix followed by two spaces and the user name
                // exactly as delivered.
                holder.setText(R.id.tv_person, "记录人:  " + bean.getUsername());
                // fall back to the creation time when no check time is set
                holder.setText(R.id.tv_date, Utils.formatDate((bean.getChecktimelong() == 0 ? bean.getCreatetime() : bean.getChecktimelong()), "yyyy-MM-dd HH:mm:ss"));
            }
        };
    }
}
