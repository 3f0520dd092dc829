/*
 * Builds CommonAdapter instances for the special-examination lists, all sharing one Context that
 * is used for layouts and for starting activities. Each anonymous adapter's convert casts the row
 * item and hands it to a typed bind method, which fills a ViewHolder and wires clicks. Row clicks
 * are reported back by position through ItemClickListener, and the add button through
 * AddClickListener; both listeners may be null. Several binders compare a row with the row before
 * it to decide where group headers appear.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.campus.activity.WebviewActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.conmon.Constants;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.bean.NoteBean;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.campus.specialexamination.bean.TaskSortBean;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Utils;

import java.util.List;

/**
 * 提供adaper 封装adapter
 * 
 */
public class AdapterHelp {
	private Context context;

	public AdapterHelp(Context context) {
		this.context = context;
	}

	/**
	 * Returns the fallback label when the bean is null or has no users; otherwise it joins each
	 * member's description with two spaces, e.g. members A and B give "desc(A)  desc(B)".
	 */
	private String describeAssignees(TaskSortBean bean) {
		String result = "未分配";
		if (bean != null) {
			List<StudyRouster> members = bean.getUserlist();
			if (!ListUtils.isEmpty(members)) {
				StringBuilder des = new StringBuilder();
				for (int i = 0; i < members.size(); i++) {
					if (i == 0) {
						des.append(Constant.getMemberDes(context,
								members.get(i).getNickName()));
					} else {
						des.append("  ").append(
								Constant.getMemberDes(context, members.get(i)
										.getNickName()));
					}
				}
				return des.toString();
			}
		}
		return result;
	}

	/**
	 * Every row gets the same listeners; the captured final position is what click(position)
	 * reports.
	 */
	public CommonAdapter<StudyRouster> getAssignMemberAdapter(
			final List<StudyRouster> members,
			final ItemClickListener itemListener,
			final AddClickListener addListener) {
		return new CommonAdapter(context,
				R.layout.exam_list_member_item, members) {

			protected void bindAssignMember(ViewHolder helper,
					StudyRouster member, final int position) {
				helper.setText(R.id.tv_name,
						Constant.getMemberDes(context, member.getNickName()));
				helper.setText(R.id.tv_belong, member.getLOCALITY() + " "
						+ member.getORGNAME());
				if (member.getSel()) {
					helper.setImageResource(R.id.iv_select, R.drawable.ic_checked);
				} else {
					helper.setImageResource(R.id.iv_select, R.drawable.ic_unchecked);
				}
				// Only the last row hides its divider and shows the add area, so with 3 members
				// row 2 has no divider and shows the add button.
				if (position == members.size() - 1) {
					helper.setVisible(R.id.tv_divider, false);
				} else {
					helper.setVisible(R.id.tv_divider, true);
				}
				if (position == members.size() - 1) {
					helper.setVisible(R.id.ll_add, true);
				} else {
					helper.setVisible(R.id.ll_add, false);
				}
				helper.getView(R.id.ll_member).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (itemListener != null) {
									itemListener.click(position);
								}
							}
						});
				helper.getView(R.id.rl_add).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (addListener != null) {
									addListener.add();
								}
							}
						});
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindAssignMember(helper, (StudyRouster) item, position);
			}
		};
	}

	/**
	 * ll_top is shown on the first row only, and a tap on ll_school reports the row position.
	 */
	public CommonAdapter<TaskSortBean> getTaskSortAdapter(
			final List<TaskSortBean> datas, final ItemClickListener listener) {
		return new CommonAdapter(context,
				R.layout.exam_list_assignsort_item, datas) {

			protected void bindTaskSort(ViewHolder helper, TaskSortBean bean,
					final int position) {
				helper.setText(R.id.tv_name, bean.getSortname());
				helper.setText(R.id.tv_belong, describeAssignees(bean));
				if (bean == null || ListUtils.isEmpty(bean.getUserlist())) {
					helper.setTextColor(R.id.tv_belong, R.color.color_message);
				} else {
					helper.setTextColor(R.id.tv_belong, R.color.color_blue);
				}
				if (position == 0) {
					helper.setVisible(R.id.ll_top, true);
				} else {
					helper.setVisible(R.id.ll_top, false);
				}
				if (bean.isSelected()) {
					helper.setImageResource(R.id.iv_select, R.drawable.ic_checked);
				} else {
					helper.setImageResource(R.id.iv_select,
							R.drawable.ic_unchecked);
				}
				// The unchecked-group header appears on the first row of each run with sortnocheck
				// == 1. For values [0,1,1,0,1], headers show at positions 1 and 4.
				if (position == 0) {
					if (bean.getSortnocheck() == 1) {
						helper.setVisible(R.id.ll_uncheckdes, true);
					} else {
						helper.setVisible(R.id.ll_uncheckdes, false);
					}
				} else {
					if (bean.getSortnocheck() == 1
							&& datas.get(position - 1).getSortnocheck() != 1) {
						helper.setVisible(R.id.ll_uncheckdes, true);
					} else {
						helper.setVisible(R.id.ll_uncheckdes, false);
					}
				}
				if (bean.getSortnocheck() == 1) {
					// setInvisible keeps the icon's space so the rows stay aligned while the
					// selector is hidden.
					helper.setInvisible(R.id.iv_select);
				} else {
					helper.setVisible(R.id.iv_select, true);
				}
				helper.getView(R.id.ll_school).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.click(position);
								}
							}
						});
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindTaskSort(helper, (TaskSortBean) item, position);
			}
		};
	}

	/**
	 * Lists sorts with a switch icon; a tap on the switch reports the row position.
	 */
	public CommonAdapter<TaskSortBean> getUncheckAdapter(
			final List<TaskSortBean> datas, final ItemClickListener listener) {
		return new CommonAdapter(context,
				R.layout.exam_list_setuncheck_item, datas) {

			protected void bindUncheck(ViewHolder helper, TaskSortBean bean,
					final int position) {
				helper.setText(R.id.tv_name, bean.getSortname());
				helper.setText(R.id.tv_member, describeAssignees(bean));
				if (bean == null || ListUtils.isEmpty(bean.getUserlist())) {
					helper.setTextColor(R.id.tv_member, R.color.color_message);
				} else {
					helper.setTextColor(R.id.tv_member, R.color.color_blue);
				}
				// sortnocheck 0 shows the "yes" switch image, and any other value shows the "no"
				// image.
				if (bean.getSortnocheck() == 0) {
					helper.setImageResource(R.id.iv_select,
							R.drawable.inspection_ic_switch_yes);
				} else {
					helper.setImageResource(R.id.iv_select,
							R.drawable.inspection_ic_switch_no);
				}
				if (position == 0) {
					if (bean.getIschecked() == 1) {
						helper.setVisible(R.id.ll_checkdes, true);
					} else {
						helper.setVisible(R.id.ll_checkdes, false);
					}
				} else {
					// Same run-start rule as the task-sort list, but keyed on ischecked == 1: the
					// header shows where ischecked becomes 1 after a row that is not 1.
					if (bean.getIschecked() == 1
							&& datas.get(position - 1).getIschecked() != 1) {
						helper.setVisible(R.id.ll_checkdes, true);
					} else {
						helper.setVisible(R.id.ll_checkdes, false);
					}
				}
				helper.getView(R.id.iv_select).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.click(position);
								}
							}
						});
				// Rows with ischecked == 1 hide the switch, so their click listener cannot be
				// reached.
				if (bean.getIschecked() == 1) {
					helper.setVisible(R.id.iv_select, false);
				} else {
					helper.setVisible(R.id.iv_select, true);
				}
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindUncheck(helper, (TaskSortBean) item, position);
			}
		};
	}

	public CommonAdapter<ExamTaskGroupBean> getGroupAdapter(
			List<ExamTaskGroupBean> datas) {
		return new CommonAdapter(context,
				R.layout.exam_group_lv_item, datas) {

			protected void bindGroup(ViewHolder helper, ExamTaskGroupBean bean,
					int position) {
				helper.setText(R.id.tv_name, bean.getGroupname());
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindGroup(helper, (ExamTaskGroupBean) item, position);

			}
		};
	}

	/**
	 * Each row opens a web page for its organisation in WebviewActivity.
	 */
	public CommonAdapter<BaseBean> getSubOrgAdapter(List<BaseBean> datas) {
		return new CommonAdapter(context,
				R.layout.specialexam_list_suborg_item, datas) {

			protected void bindSubOrg(ViewHolder helper,
					final BaseBean bean, int position) {
				helper.setText(R.id.tv_name, bean.getName());
				// The listener is set on the whole row view, so a tap anywhere in the row opens
				// the page.
				helper.getConvertView().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										WebviewActivity.class);
								intent.putExtra("title", bean.getName());
								// The URL is Constants.BUSINESS_URL, then the page path, then the
								// bean id as manageid.
								intent.putExtra("url", Constants.BUSINESS_URL
										+ "/safety/phontCheckResultPage.action?manageid="
										+ bean.getId());
								context.startActivity(intent);
							}
						});
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindSubOrg(helper, (BaseBean) item, position);
			}
		};
	}

	/**
	 * Shares its row layout with the note adapter and uses the same binding rules.
	 */
	public CommonAdapter<SampleProblemBean> getProblemAdapter(
			List<SampleProblemBean> datas) {
		return new CommonAdapter(context,
				R.layout.exam_problem_lv_item, datas) {

			protected void bindProblem(ViewHolder helper,
					SampleProblemBean bean, int position) {
				helper.setText(R.id.tv_content, bean.getContent());
				// The recorder line falls back to the user code when the user name is empty.
				if (TextUtils.isEmpty(bean.getUsername())) {
					helper.setText(R.id.tv_person, "记录人:" + bean.getUsercode());
				} else {
					helper.setText(R.id.tv_person, "记录人:" + bean.getUsername());
				}
				helper.setText(R.id.tv_date,
						Utils.formatDate(bean.getCreatetime(),
								"yyyy-MM-dd HH:mm:ss"));
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindProblem(helper, (SampleProblemBean) item, position);
			}
		};
	}

	/**
	 * Same layout and fields as the problem adapter, bound from NoteBean.
	 */
	public CommonAdapter<NoteBean> getNoteAdapter(List<NoteBean> datas) {
		return new CommonAdapter(context,
				R.layout.exam_problem_lv_item, datas) {

			protected void bindNote(ViewHolder helper,
					NoteBean bean, int position) {
				helper.setText(R.id.tv_content, bean.getContent());
				if (TextUtils.isEmpty(bean.getUsername())) {
					helper.setText(R.id.tv_person, "记录人:" + bean.getUsercode());
				} else {
					helper.setText(R.id.tv_person, "记录人:" + bean.getUsername());
				}
				helper.setText(R.id.tv_date,
						Utils.formatDate(bean.getCreatetime(),
								"yyyy-MM-dd HH:mm:ss"));
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindNote(helper, (NoteBean) item, position);
			}
		};
	}

	/**
	 * Receives the adapter position of the row that was tapped.
	 */
	public interface ItemClickListener {
		public void click(int position);
	}

	public interface AddClickListener {
		public void add();
	}
}
