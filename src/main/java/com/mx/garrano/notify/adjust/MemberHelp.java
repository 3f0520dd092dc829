/*
 * Looks up which users are online and marks each entry's online flag. A caller picks the source: a
 * group roster or StudyRouster list (mode 0), a UserData list (mode 1), or a ready-made id string
 * (mode 2). The ids are joined with commas and sent through NotifyOperator.getOnlineList. On
 * success, onlineCallback reads the reply as a comma-separated list of online ids, updates the
 * flags and calls the listener. mode and the lists are shared fields, so a reply is applied to
 * whichever source was set most recently.
 */
package com.mx.garrano.notify.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoEvent;
import com.campus.notify.NotifyOperator;
import com.campus.notify.bean.UserData;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询群成员在线状态
 */
public class MemberHelp {

	/* 状态回调接口 */
	public interface StatusListener {

		/** 展示状态 */
		void showStatus();
	}

	/**
	 * Optional. Every call site checks it for null before notifying.
	 */
	private StatusListener statusListener;

	// 上下文
	private Context context;

	// 模式 0 群 1 用户列表 2 直接查询
	private int mode = 0;
	/**
	 * Only userDataList is read in mode 1, and only members is read in mode 0.
	 */
	private List<UserData> userDataList;
	private List<StudyRouster> members;

	/* 构造 */
	public MemberHelp(Context context) {
		this.context = context;
	}

	/** 组装群成员 */
	private String buildJidList() {

		// Returning "" for an empty source makes getOnlines skip the request.
		if (mode == 0 && ListUtils.isEmpty(members)) {
			return "";
		}

		if (mode == 1 && ListUtils.isEmpty(userDataList)) {
			return "";
		}

		// This local builder shadows the members field, which is why the list is reached through
		// this.members.
		StringBuilder members = new StringBuilder();

		int size = 0;
		if (mode == 0) {
			size = this.members.size();
		} else {
			size = userDataList.size();
		}

		// 组装群成员
		for (int i = 0; i < size; i++) {
			String jid = "";
			if (mode == 0) {
				jid = this.members.get(i).getJid();
			} else {
				jid = userDataList.get(i).getCode();
			}
			// Puts a comma before every id except the first, so ids a, b, c give "a,b,c".
			if (TextUtils.isEmpty(members.toString())) {
				members.append(jid);
			} else {
				members.append(",").append(jid);
			}
		}
		return members.toString();
	}

	/**
	 * Assigns the members field as a side effect before building the string.
	 */
	private String loadGroupJids(StudyGroup group) {
		if (group == null || ListUtils.isEmpty(group.getRousterList())) {
			return "";
		}
		members = group.getRousterList();
		return buildJidList();
	}

	/** 在线回调 */
	private OKGoEvent onlineCallback = new OKGoEvent() {

		@Override
		public void onStart(Object result) {
		}

		@Override
		public void onNetError(Object result) {
		}

		@Override
		public void onFailure(Object result) {
		}

		@Override
		public void onSuccess(Object result) {
			try {
				// Mode 2 has no list to update, so the reply body is ignored and only the listener
				// is notified.
				if (mode == 2) {
					if (statusListener != null) {
						statusListener.showStatus();
					}
				} else {
					applyOnlineResult((String) result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 处理在线结果 members: 更新群成员 */
	private void applyOnlineResult(String result) {
		if ((mode == 0 && ListUtils.isEmpty(members))
				|| (mode == 1 && ListUtils.isEmpty(userDataList))) {
			return;
		}

		// 没有在线的人
		if (TextUtils.isEmpty(result)) {
			// An empty reply means nobody is online, so every entry is set offline.
			markAllOffline();
			// 处理在线人员
		} else {
			markOnlineUsers(result);
		}
	}

	/** 设置所有人不在线 */
	private void markAllOffline() {
		if (mode == 0) {
			for (StudyRouster member : members) {
				member.setOnline(false);
			}
		} else {
			for (UserData data : userDataList) {
				data.setOnline(false);
			}
		}
		if (statusListener != null) {
			statusListener.showStatus();
		}
	}

	/** 标识好友在线 */
	private void markOnlineUsers(String result) {
		// Matching is by exact string. For example, the reply "a,c" marks a and c online and b
		// offline.
		String[] onlineArr = result.split(",");
		List<String> onlineJids = new ArrayList<>();
		for (int i = 0; i < onlineArr.length; i++) {
			onlineJids.add(onlineArr[i]);
		}

		if (mode == 0) {
			for (StudyRouster member : members) {
				if (onlineJids.contains(member.getJid())) {
					member.setOnline(true);
				} else {
					member.setOnline(false);
				}
			}
		} else {
			for (UserData data : userDataList) {
				if (onlineJids.contains(data.getCode())) {
					data.setOnline(true);
				} else {
					data.setOnline(false);
				}
			}
		}
		if (statusListener != null) {
			statusListener.showStatus();
		}
	}

	/**
	 * 获取群成员在线状态
	 *
	 * @param group
	 *            群
	 */
	public void getGroupMemberStatus(StudyGroup group) {
		if (group == null || ListUtils.isEmpty(group.getRousterList())) {
			return;
		}
		mode = 0;
		// Also assigned inside loadGroupJids. Mode must be 0 before loadGroupJids so that
		// buildJidList reads the roster.
		members = group.getRousterList();
		String userlist = loadGroupJids(group);
		getOnlines(userlist);
	}

	public void getMemberStatus(String userlist) {
		if (TextUtils.isEmpty(userlist)) {
			return;
		}
		// The caller's string is sent as is, with no list kept to update.
		mode = 2;
		NotifyOperator operator = new NotifyOperator(context, onlineCallback);
		operator.getOnlineList(userlist);
    }

    public void getMemberStatus(List<StudyRouster> members) {
        // An empty list builds "", so no request is sent.
        mode = 0;
        this.members = members;
        getOnlines(buildJidList());
    }

	public void getOnlines(String userlist) {
		if (TextUtils.isEmpty(userlist)) {
			return;
		}
		NotifyOperator operator = new NotifyOperator(context, onlineCallback);
		operator.getOnlineList(userlist);
	}

	/**
	 * 获取用户在线状态
	 *
	 * @param data
	 *            用户列表
	 */
	public void getStatus(List<UserData> data) {
		// The list is stored before mode is switched, and both are in place before buildJidList
		// reads them.
		this.userDataList = data;
		mode = 1;
		getOnlines(buildJidList());
	}

	/**
	 * 设置状态回调
	 *
	 * @param listener
	 *            回调
	 */
	public MemberHelp setStatusListener(StatusListener listener) {
		// Returns this so the listener can be set in the same expression as the constructor.
		this.statusListener = listener;
		return this;
	}
}
