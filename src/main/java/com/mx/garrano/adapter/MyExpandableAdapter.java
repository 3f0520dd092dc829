/*
 * Backs an IphoneTreeView contact list. Groups are StudyGroup entries and children are each
 * group's StudyRouster list. A group whose id is "HEAD" renders as a block of entry rows built
 * from an address-book query; each row is shown or hidden by the toType values returned and opens
 * an activity on click. Child rows show nickname, signature, first role segment, a login hint and
 * an avatar taken from stored bytes or a sex-chosen loader. The adapter also answers the tree
 * view's pinned-header callbacks and records header click states per group position. Group and
 * child positions are written into each row's tags under R.id.nick and R.id.signature.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.activity.AddressBookActivity;
import com.mx.garrano.activity.ContactPubsubActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ClusterActivity;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * setGroup replaces this reference, and getGroup() hands the same list back, so callers share
	 * it with the adapter.
	 */
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	private LayoutInflater inflater;
	/**
	 * Keyed by group position and holding the status passed to onHeadViewClick. Positions never
	 * recorded read as 0 in getHeadViewClickStatus.
	 */
	private SparseIntArray headerStates;
	/**
	 * Null when built through the single-argument constructor. getTreeHeaderState reads it only
	 * for group rows (childPosition -1) of non-empty groups other than group 0.
	 */
	private IphoneTreeView treeView;

	/* 是否显示好友标题栏 */
	private boolean showFriendTitle = true;

	/* 头像大小 */
	private int avatarSize;

	/* 男生头像加载类 */
	private ImageAsy boyLoader;
	/* 女生头像加载类 */
	private ImageAsy girlLoader;

	private Context context;

	public MyExpandableAdapter(Context context, IphoneTreeView treeView,
			boolean showFriendTitle) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.headerStates = new SparseIntArray();
		this.showFriendTitle = showFriendTitle;
		// Converts 23dp to pixels for the current display. At density 2.0 this gives 46, and child
		// avatars are rounded with twice that value, 92.
		avatarSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources()
						.getDisplayMetrics());
		boyLoader = new ImageAsy(context, R.drawable.head_boy_circle, 23);
		girlLoader = new ImageAsy(context, R.drawable.head_girl_circle, 23);
		this.treeView = treeView;
	}

	public MyExpandableAdapter(Context context) {
		// Builds the adapter without a tree view and with the friend title hidden.
		this(context, null, false);
	}

	private class ChildHolder {
		ImageView headPhoto;
		TextView nickText;
		TextView signatureText;
		TextView roleText;
		TextView loginText;
		public ImageView canEdit;
	}

	private class GroupHolder {
		RelativeLayout expandLayout;
		TextView groupName;
		ImageView expandIcon;
		TextView memberCount;
		TextView divider;
		TextView contactText;
		LinearLayout headLayout;

		View rootView;
	}

	@Override
	public void configureTreeHeader(View v, int position, int size, int status) {
		// Fills the pinned header view for the given group. The expand icon is always set to the
		// open image here, whatever the group's state.
		TextView groupNameText = (TextView) v
				.findViewById(R.id.list_group_name);
		ImageView expandIcon = (ImageView) v.findViewById(R.id.exe_pand);
		TextView memberCount = (TextView) v.findViewById(R.id.member_count);
		StudyGroup mGroup = (StudyGroup) getGroup(position);
		if (null != mGroup) {
			groupNameText.setText(mGroup.getName());
			// The member count is the roster size followed by the people string resource, so three
			// members give "3" plus that suffix.
			memberCount.setText(mGroup.getRousterList().size() + context.getString(R.string.people));
		}
		expandIcon.setImageResource(R.drawable.open_expand);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getRousterList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;

		// The whole bind sits in one try block. A failure, for example a null jid, is printed, and
		// the view is returned as bound so far.
		try {
			if (convertView != null) {
				holder = (ChildHolder) convertView.getTag();
			} else {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.list_chat_child_item,
						null);
				holder.nickText = (TextView) convertView.findViewById(R.id.nick);
				holder.signatureText = (TextView) convertView.findViewById(R.id.signature);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.canEdit = (ImageView) convertView.findViewById(R.id.can_edit);
				holder.roleText = (TextView) convertView.findViewById(R.id.tv_role1);
				holder.loginText = (TextView) convertView.findViewById(R.id.tv_login);
				convertView.setTag(holder);
			}
			// Only the last child of the group shows tv_spline1. Both separators are set every
			// time because rows are recycled across positions.
			if (childPosition == groups.get(groupPosition).getRousterList().size() - 1) {
				convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
			}
			StudyRouster studyRouster = groups.get(groupPosition).getRousterList().get(childPosition);
			if (null != studyRouster) {
				StudyGroup g = groups.get(groupPosition);
				holder.nickText.setText(studyRouster.getNickName());
				holder.signatureText.setText(studyRouster.getSignature());
				String firstLogin = studyRouster.getFirstLogin();
				// 判断是否是当前用户
				if (studyRouster.getJid().equals(PreferencesUtils.getSharePreStr(context, "account_username"))) {
					holder.loginText.setVisibility(View.GONE);
				} else {
					if (firstLogin == null || firstLogin.length() == 0) {
						// 从未登录
						holder.loginText.setVisibility(View.VISIBLE);
						holder.loginText.setText("从未登录");
						holder.loginText.setTextColor(Color.RED);
					} else {
						holder.loginText.setVisibility(View.GONE);
					}
				}
				if (studyRouster.getSignature() == null || studyRouster.getSignature().length() == 0) {
					holder.signatureText.setVisibility(View.GONE);
				} else {
					holder.signatureText.setVisibility(View.VISIBLE);
				}
				
				// Only the text before the first comma is shown, so a role of "2,5" displays "2".
				if (studyRouster.getROLE() != null && studyRouster.getROLE().length() != 0) {
					holder.roleText.setText(studyRouster.getROLE().split(",")[0]);
					holder.roleText.setVisibility(View.VISIBLE);
				} else {
					holder.roleText.setVisibility(View.GONE);
				}
				
				// Stored avatar bytes take priority. They are decoded and rounded, and can_edit
				// appears only when ROLE equals exactly "2", so "2,5" hides it.
				byte[] bytes = studyRouster.getHeadImage();
				if (bytes != null && bytes.length > 0) {
					Bitmap bmpout = null;
					bmpout = Utils.Bytes2Bimap(bytes);
					if (bmpout != null) {
						holder.headPhoto.setImageBitmap(ImageTools.bitmap2Round(bmpout,
								avatarSize * 2));
						if ("2".equals(studyRouster.getROLE())) {
							holder.canEdit.setVisibility(View.VISIBLE);
						} else {
							holder.canEdit.setVisibility(View.GONE);
						}
					} else {
						// The loader is chosen by sex: "Y" uses boyLoader, and any other value,
						// null included, uses girlLoader. can_edit is always hidden on this path.
						if ("Y".equals(studyRouster.getSex())) {
							boyLoader.showImage(studyRouster.getHeadUrl(),
									holder.headPhoto);
						} else {
							girlLoader.showImage(studyRouster.getHeadUrl(),
									holder.headPhoto);
						}
						holder.canEdit.setVisibility(View.GONE);
					}
				} else {
					if ("Y".equals(studyRouster.getSex())) {
						boyLoader.showImage(studyRouster.getHeadUrl(),
								holder.headPhoto);
					} else {
						girlLoader.showImage(studyRouster.getHeadUrl(),
								holder.headPhoto);
					}
					holder.canEdit.setVisibility(View.GONE);
				}
				// Child rows record their group and child positions in the tags; group rows store
				// -1 as the child position further below.
				convertView.setTag(R.id.nick, groupPosition);
				convertView.setTag(R.id.signature, childPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A bad group index or a missing roster list yields 0 children instead of an exception.
		int size = 0;
		try {
			size = groups.get(groupPosition).getRousterList().size();
		} catch (Exception e) {
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public List<StudyGroup> getGroup() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView != null) {
			holder = (GroupHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.list_chat_group_item2,
					null);
			holder = new GroupHolder();
			holder.expandLayout = (RelativeLayout) convertView
					.findViewById(R.id.expand_layout);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.list_group_name);
			holder.expandIcon = (ImageView) convertView
					.findViewById(R.id.exe_pand);
			holder.rootView = convertView;
			holder.memberCount = (TextView) convertView
					.findViewById(R.id.member_count);
			holder.divider = (TextView) convertView.findViewById(R.id.divider);
			holder.headLayout = (LinearLayout) convertView
					.findViewById(R.id.head);
			holder.contactText= (TextView) convertView
					.findViewById(R.id.tv_contanct1);
			PlatFormUtils.setPhoneClient(holder.contactText);
			convertView.setTag(holder);
		}
		
		// The friend title is only ever hidden here, never re-shown. This relies on
		// showFriendTitle staying fixed for the adapter's lifetime.
		if (!showFriendTitle) {
			convertView.findViewById(R.id.layout_friend_title).setVisibility(View.GONE);
		}
		
		final StudyGroup g = groups.get(groupPosition);
		String pubTitle = "同事";
		String classTitle = "班级";
		if (null != g) {
			// The HEAD group swaps the expand row for the head layout and queries the database
			// again on every bind.
			if ("HEAD".equals(g.getGroupId())) {
				holder.expandLayout.setVisibility(View.GONE);
				holder.headLayout.setVisibility(View.VISIBLE);
				
				ArrayList<StudyGroup> myGroups = new ArrayList<StudyGroup>();
				DBManager.Instance(context).getRousterDb().queryAddressBookGroup(myGroups, 0, 1);
				boolean isShowGroup = false;
				ArrayList<Integer> totypes = new ArrayList<>();
				// For each returned entry, the row matching its toType is shown and titled. That
				// row's separator is hidden when the entry is last in the result.
				for (int i = 0; i < myGroups.size(); i++) {
					totypes.add(myGroups.get(i).getToType());
					switch (myGroups.get(i).getToType()) {
						case 1:
							convertView.findViewById(R.id.rl_pub_address_book).setVisibility(View.VISIBLE);
							pubTitle = myGroups.get(i).getName();
							((TextView)convertView.findViewById(R.id.tv_pub_addressbook_icon)).setText(pubTitle);
							if (i == myGroups.size() - 1) {
								convertView.findViewById(R.id.tv_spline11).setVisibility(View.GONE);
							} else {
								convertView.findViewById(R.id.tv_spline11).setVisibility(View.VISIBLE);
							}
							break;
						case 3:
							convertView.findViewById(R.id.rl_myclazz_address_book).setVisibility(View.VISIBLE);
							classTitle = myGroups.get(i).getName();
							((TextView)convertView.findViewById(R.id.tv_myclazz_addressbook_icon)).setText(classTitle);
							if (i == myGroups.size() - 1) {
								convertView.findViewById(R.id.tv_spline12).setVisibility(View.GONE);
							} else {
								convertView.findViewById(R.id.tv_spline12).setVisibility(View.VISIBLE);
							}
							break;
						case 4:
							convertView.findViewById(R.id.pubsub).setVisibility(View.VISIBLE);
							String pubsubTitle = myGroups.get(i).getName();
							((TextView)convertView.findViewById(R.id.tv_pubsub)).setText(pubsubTitle);
							if (i == myGroups.size() - 1) {
								convertView.findViewById(R.id.tv_spline13).setVisibility(View.GONE);
							} else {
								convertView.findViewById(R.id.tv_spline13).setVisibility(View.VISIBLE);
							}
							break;
						case 6:
							isShowGroup = true;
							convertView.findViewById(R.id.groups).setVisibility(View.VISIBLE);
							String groupTitle = myGroups.get(i).getName();
							((TextView)convertView.findViewById(R.id.tv_group)).setText(groupTitle);
							break;
					}
				}
				
				// Rows for toTypes absent from the result are hidden explicitly, so a recycled
				// view does not keep rows shown by an earlier bind.
				if (!totypes.contains(1)) {
					convertView.findViewById(R.id.rl_pub_address_book).setVisibility(View.GONE);
				}
				
				if (!totypes.contains(3)) {
					convertView.findViewById(R.id.rl_myclazz_address_book).setVisibility(View.GONE);
				}
				
				if (!totypes.contains(4)) {
					convertView.findViewById(R.id.pubsub).setVisibility(View.GONE);
				}
				
				if (!totypes.contains(6)) {
					convertView.findViewById(R.id.groups).setVisibility(View.GONE);
				}
				// When a toType 6 entry exists, all three separators are forced visible,
				// overriding the last-entry hiding. With a result of [6, 1], tv_spline11 is hidden
				// at index 1 and then shown again here.
				if (isShowGroup) {
					convertView.findViewById(R.id.tv_spline11).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.tv_spline12).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.tv_spline13).setVisibility(View.VISIBLE);
				}
			} else {
				holder.expandLayout.setVisibility(View.VISIBLE);
				holder.headLayout.setVisibility(View.GONE);
			}
			// The name and count are set for HEAD too, though its expand layout is hidden.
			holder.groupName.setText(g.getName());
			holder.memberCount.setText(g.getRousterList().size() + context.getString(R.string.people));
		}

		// These listeners are attached on every bind, each replacing the previous one. This
		// includes non-HEAD rows where these entry views stay in the layout.
		convertView.findViewById(R.id.pubsub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.groups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ClusterActivity.class);
				context.startActivity(intent);
			}
		});
		// Final copies are needed for the anonymous listeners. Without a toType 1 or 3 entry the
		// defaults remain, but those rows are then hidden.
		final String pubGroupName = pubTitle;
		convertView.findViewById(R.id.rl_pub_address_book).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddressBookActivity.class);
				intent.putExtra("totype", 1);
				intent.putExtra("groupName", pubGroupName);
				context.startActivity(intent);
			}
		});
		final String classGroupName = classTitle;
		convertView.findViewById(R.id.rl_myclazz_address_book).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddressBookActivity.class);
				intent.putExtra("totype", 3);
				intent.putExtra("groupName", classGroupName);
				context.startActivity(intent);
			}
		});

		convertView.setTag(R.id.nick, groupPosition);
		// A child position of -1 marks this view as a group row for any code reading the tags.
		convertView.setTag(R.id.signature, -1);

		// An expanded group hides its divider; a collapsed one shows it.
		if (isExpanded) {
			holder.expandIcon.setImageResource(R.drawable.open_expand);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.expandIcon.setImageResource(R.drawable.close_expand);
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (headerStates.indexOfKey(groupPosition) >= 0) {
			return headerStates.get(groupPosition);
		} else {
			return 0;
		}
	}

	// 0: 隐藏, 1: 显示, 2: 被推上
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// The header state is computed from the child position. Group 0 is always 0. The last
		// child gives 2. A group row (childPosition -1) of a collapsed group gives 0, and
		// everything else gives 1. For a group with three children, child 2 gives 2 and child 0
		// gives 1. For an empty group, childCount - 1 is -1, so its group row gives 2 before
		// treeView is consulted.
		final int childCount = getChildrenCount(groupPosition);
		if (groupPosition == 0)
			return 0;
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !treeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Clicks on group 0 are not recorded, matching its fixed header state of 0.
		if (groupPosition == 0)
			return;
		headerStates.put(groupPosition, status);
	}

	public void setGroup(List<StudyGroup> mlist) {
		// The new list is stored by reference without notifying the view; callers refresh it
		// themselves.
		this.groups = mlist;
	}

}
