/*
 * Lets the user review and re-pick the rousters chosen for an exam. The starting list comes from
 * the "addRousters" extra and is shown through MemberSelectedAdapter. Tapping add opens
 * SelectMemberActivity; a completed pick replaces the stored groups and rousters.
 * mergeGroupRousters then flattens any groups into a rouster list without duplicates and re-feeds
 * the adapter. Save returns the current rousters under "addMembers" with result code 99. The
 * activity is registered on the default EventBus from onCreate to onDestroy and finishes on a
 * close2modelmain event.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.adapter.MemberSelectedAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.view.ListViewInScrollView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private ListViewInScrollView memberListView;
	private MemberSelectedAdapter memberAdapter;
	/**
	 * Current rousters, replaced wholesale by the intent extra, by a pick result or by
	 * mergeGroupRousters, so the adapter must be re-fed after each replacement.
	 */
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	/**
	 * Groups from the last pick; when non-empty they win over selectedRousters both when reopening
	 * the picker and when merging.
	 */
	private List<StudyGroup> selectedGroups = new ArrayList<StudyGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_edit_member);
		EventBus.getDefault().register(this);
		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.content_info);
		title.setText("编辑检查人员");
		RelativeLayout campusAdd = (RelativeLayout) findViewById(R.id.campus_add);
		campusAdd.setVisibility(View.VISIBLE);
		campusAdd.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		selectedRousters = (List<StudyRouster>) getIntent()
				.getSerializableExtra("addRousters");
		memberListView = (ListViewInScrollView) findViewById(R.id.lv_member);
		memberAdapter = new MemberSelectedAdapter(this, selectedRousters);
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.campus_add:
			Intent intent = new Intent(this, SelectMemberActivity.class);
			// Only one of the two extras is sent, and groups take priority, so a picker reopened
			// after a group pick receives the groups, not the flattened rousters.
			if (selectedGroups != null && selectedGroups.size() > 0)
				intent.putExtra("addGroups", (Serializable) selectedGroups);
			else if (selectedRousters != null && selectedRousters.size() > 0) {
				intent.putExtra("addRousters", (Serializable) selectedRousters);
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.btn_save:
			Intent data = new Intent();
			data.putExtra("addMembers", (Serializable) selectedRousters);
			setResult(99, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds selectedRousters group by group, skipping any rouster whose jid is already present;
	 * e.g. groups {a,b} and {b,c} yield a, b, c. With no groups, the list set by onActivityResult
	 * is kept as it is.
	 */
	private void mergeGroupRousters() {
		if (selectedGroups != null && selectedGroups.size() > 0) {
			selectedRousters = new ArrayList<StudyRouster>();
			for (int i = 0; i < selectedGroups.size(); i++) {
				StudyGroup group = selectedGroups.get(i);
				List<StudyRouster> rousters = group.getRousterList();
				for (int j = 0; j < rousters.size(); j++) {
					StudyRouster rouster = rousters.get(j);
					if (!containsRouster(selectedRousters, rouster))
						selectedRousters.add(rouster);
				}
			}
		}
		memberAdapter.setData(selectedRousters);
		memberAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by jid, so merging is quadratic in member count; a null or empty list gives
	 * false.
	 */
	private boolean containsRouster(List<StudyRouster> rousters,
			StudyRouster rouster) {
		boolean isContain = false;
		if (rousters == null || rousters.size() == 0)
			return isContain;
		for (int i = 0; i < rousters.size(); i++) {
			if (rousters.get(i).getJid().equals(rouster.getJid())) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a completed pick (request 10, result 99) changes the selection; backing out of the
		// picker leaves it untouched.
		if (requestCode == 10 && resultCode == 99) {
			selectedGroups = (List<StudyGroup>) data
					.getSerializableExtra("addGroups");
			selectedRousters = (List<StudyRouster>) data
					.getSerializableExtra("addMembers");
			mergeGroupRousters();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
