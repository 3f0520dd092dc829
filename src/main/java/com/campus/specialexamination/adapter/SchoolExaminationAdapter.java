/*
 * Draws inspection-plan rows from ExaminationBean objects: title, school, date range, supervising
 * unit, mode with group count, status, score and note. getView maps the numeric finish state to a
 * status label and colour, and shows the result block only for states 1 and 4. Taps do not open
 * screens directly. They post IExamEvent messages on the default EventBus, and a subscriber
 * handles showTip, intent2Result, intent2Edit, intent2Content and showcontrol. Before a normal
 * navigation event the row's checkSchoolId is stored in ACache under "checkschoolid", and
 * Constant.initHomeBean is called after the post.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ACache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolExaminationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExaminationBean> examinations = new ArrayList<ExaminationBean>();

	public SchoolExaminationAdapter(Context context,
			ArrayList<ExaminationBean> examinations) {
		super();
		this.context = context;
		// Keeps the caller's list by reference, so items the caller adds or removes appear after
		// notifyDataSetChanged.
		this.examinations = examinations;
	}

	@Override
	public int getCount() {
		return this.examinations.size();
	}

	@Override
	public ExaminationBean getItem(int position) {
		return this.examinations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		ExaminationViewHolder holder = null;
		// The row is inflated and its views are looked up only when no reused view is offered.
		// Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.examination_plan_lv_item, null);
			holder = new ExaminationViewHolder();
			holder.dividerView = (TextView) convertView
					.findViewById(R.id.tv_divider);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.schoolView = (TextView) convertView
					.findViewById(R.id.tv_school);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.chargeView = (TextView) convertView
					.findViewById(R.id.tv_charge);
			holder.modeView = (TextView) convertView.findViewById(R.id.tv_mode);

			holder.resultLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_result);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.tv_score);

			holder.noteView = (TextView) convertView.findViewById(R.id.tv_note);
			holder.noteLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_note);

			holder.verifyIcon = (ImageView) convertView
					.findViewById(R.id.iv_verify);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.iv_type);
			holder.operateIcon = (ImageView) convertView
					.findViewById(R.id.iv_operate);

			holder.chargeUnitView = (TextView) convertView
					.findViewById(R.id.tv_charge_unit);
			convertView.setTag(holder);
		} else {
			holder = (ExaminationViewHolder) convertView.getTag();
		}
		final ExaminationBean bean = examinations.get(i);
		holder.nameView.setText(bean.getTitle()); // 标题
		holder.schoolView.setText(bean.getSchoolDes()); // 学校
		String startTime = "";
		// A start time is expected as epoch milliseconds in a string. A value that does not parse
		// as a long, e.g. "abc", is shown unchanged, and a null or empty value shows "未知".
		if (bean.getStartTime()!=null&&bean.getStartTime().length()>0) {
			try {
				startTime = (String) DateFormat.format("yyyy.MM.dd",
						Long.parseLong(bean.getStartTime()));
			} catch (Exception e) {
				startTime=bean.getStartTime();
			}								
		}else {
			startTime= "未知";
		}
		String endTime = "";
		// The end time follows the same rules as the start time, so the row reads "start——end"
		// with either side possibly "未知".
		if (bean.getEndTime()!=null&&bean.getEndTime().length()>0) {
			try {
				endTime = (String) DateFormat.format("yyyy.MM.dd",
						Long.parseLong(bean.getEndTime()));
			} catch (Exception e) {
				endTime=bean.getEndTime();
			}
		}else {
			endTime= "未知";
		}
		
		holder.dateView.setText(startTime + "——" + endTime); // 日期
		holder.unitView.setText(bean.getUnit()); // 督导单位

		String mode = "";
		// Only 10 and 20 are matched explicitly. Every other mode value, not only 30, falls to the
		// joint-inspection label and icon.
		if (bean.getMode() == 10) {
			mode = "上级督查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_ducha);
		} else if (bean.getMode() == 20) {
			mode = "学校自查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_zicha);
		} else {
			mode = "部门联查";
			holder.typeIcon.setImageResource(R.drawable.inspect_ic_liancha);
		}

		// The group count is added only when positive. For example, mode 20 with groupnum 3 gives
		// "学校自查(分3组)".
		if (bean.getGroupnum() > 0) {
			mode = mode + "(分" + bean.getGroupnum() + "组)";
		}

		holder.modeView.setText(mode); // 督导方式

		int state = bean.getFinish();// 0 待检查; 1, 4 已完成 (4 待审核); 3 待提交; 其余 检查中
		// Each branch sets both verifyIcon and resultLayout visibility, because a reused row would
		// otherwise keep the icons of the row it showed before.
		if (state == 1 || state == 4) { // 已完成
			holder.statusView.setText("已完成");
			holder.statusView.setTextColor(Color.parseColor("#999999"));
			holder.resultLayout.setVisibility(View.VISIBLE);
			// 待审核图片
			if (state == 4) {
				holder.verifyIcon.setVisibility(View.VISIBLE);
			} else {
				holder.verifyIcon.setVisibility(View.GONE);
			}
		} else {
			holder.verifyIcon.setVisibility(View.GONE);
			if (state == 0) { // 待检查
				holder.statusView.setText("待检查");
				holder.statusView.setTextColor(Color.parseColor("#F53D3D"));
			} else if (state == 3) { // 待提交
				holder.statusView.setText("待提交");
				holder.statusView.setTextColor(Color.parseColor("#50B811"));
			} else { // 检查中
				holder.statusView.setText("检查中");
				holder.statusView.setTextColor(Color.parseColor("#F98A14"));
			}
			holder.resultLayout.setVisibility(View.GONE);
		}
		// The score is filled for every row even though the result block is visible only for
		// finished states.
		holder.scoreView.setText(bean.getScore() + ""); // 得分

		try {
			// A score below passscore uses the same colour as the "待检查" status, and an equal or
			// higher score uses the "待提交" colour. For example, score 58 with passscore 60 takes
			// the first colour.
			if (bean.getScore() < bean.getPassscore()) { // 得分颜色
				holder.scoreView.setTextColor(Color.parseColor("#F53D3D"));
			} else {
				holder.scoreView.setTextColor(Color.parseColor("#50B811"));
			}
		} catch (Exception e) {
		}

		if (i == 0) { // 第一条数据不需要分割线
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		// Commas between member names become spaces, e.g. "A,B" becomes "A B". An empty result or
		// a single tab counts as having no responsible person.
		String chargeName = bean.getMemberName().replace(",", " ");
		if ("".equals(chargeName) || chargeName .equals("\t")) {
			holder.chargeView.setText("暂无负责人");
		} else {
			holder.chargeView.setText(chargeName);
		}

		// A null or empty note hides the whole note block. The "无" text is therefore set but not
		// seen.
		if (bean.getNote() == null || "".equals(bean.getNote())) {
			holder.noteView.setText("无");
			holder.noteLayout.setVisibility(View.GONE);
		} else {
			holder.noteView.setText(bean.getNote());
			holder.noteLayout.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Modes 10 and 30 that are not finished (state other than 1 or 4) post showTip
				// instead of navigating. Mode 20 rows and finished rows always take the normal
				// route.
				boolean isBuySpecialVersion = bean.getMode() == 10 || bean.getMode() == 30;
				boolean isShowTip = isBuySpecialVersion && bean.getFinish() != 1 && bean.getFinish() != 4;
				if (isShowTip) {
						EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.showTip).setBean(bean));
				} else {//正常跳转
					// The school id is stored before the navigation event is posted. The state
					// then picks the page: 1 or 4 opens the result, 0 opens the edit page, and any
					// other value opens the content page.
					ACache.get(context).put("checkschoolid", bean.getCheckSchoolId());
					if (bean.getFinish() == 1 || bean.getFinish() == 4) { // 进入检查结果页面
						EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.intent2Result).setBean(bean));
					} else if (bean.getFinish() == 0) { // 进入检查编辑页面
						EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.intent2Edit).setBean(bean));
					} else { // 进入检查内容页面
						EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.intent2Content).setBean(bean));
					}
					Constant.initHomeBean(context, bean);
				}
			}
		});

		// The operate icon posts showcontrol with the bean whatever the row's state.
		holder.operateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(
						new IExamEvent(IExamEvent.IStatus.showcontrol).setBean(bean));
			}
		});
		return convertView;
	}

	class ExaminationViewHolder {
		TextView dividerView;
		TextView nameView;
		TextView statusView;
		TextView schoolView;
		TextView dateView;
		TextView unitView;
		TextView chargeView; // 负责人
		TextView modeView;

		LinearLayout resultLayout; // 结果布局
		TextView scoreView;
		RelativeLayout noteLayout; // 备注
		TextView noteView;

		TextView chargeUnitView;
		ImageView verifyIcon; // 待审核Icon
		ImageView typeIcon; // 上级督查、学校自查、部门联查
		ImageView operateIcon;
	}

}
