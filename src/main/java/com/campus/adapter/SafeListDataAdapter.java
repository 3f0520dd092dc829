/*
 * Binds a list of SafeTrainStruct records to rows that show a title, a purpose line and two
 * buttons. getView reuses inflated rows through a Holder kept in the view tag, and on every bind
 * it attaches a fresh OnClickEvent that carries the row position. The apply button opens
 * SafeTrainStartActivity with the record and its index. The other button builds a query URL from
 * the record's code and stored preference values, then opens it in WebviewActivity. Handlers read
 * trainList only when clicked, so the list shared with the caller must still hold that position
 * then.
 */
package com.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.campus.activity.DateUtil;
import com.campus.activity.SafeTrainStartActivity;
import com.campus.activity.SafefyTrainActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SafeListDataAdapter extends BaseAdapter {
	Context context;
	private ArrayList<SafeTrainStruct> trainList;

	public static String RES_BROADCAST = "res_broadcast";

	/**
	 * Click handler bound to one row. It stores only the position and resolves the record from the
	 * shared list when the click arrives.
	 */
	public class OnClickEvent implements View.OnClickListener {
		private int position;

		public OnClickEvent(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Looks up the record at click time by the position captured at bind time, before the
			// try block.
			SafeTrainStruct item = trainList.get(position);

			switch (v.getId()) {
			case R.id.apply_btn: {
				try {
					Intent intent = new Intent(context, SafeTrainStartActivity.class);
					// Sends both the record and its list index, so the started screen gets the
					// item and where it sits in the list.
					intent.putExtra("safetraincoderkey", item);
					intent.putExtra(SafefyTrainActivity.SAFE_IDX, position);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.audition_btn: {
				try {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.putExtra("title", DateUtil.getString(context, R.string.train_info));
					// The URL is assembled in order: record code, user code, a user name
					// placeholder, then organisation id; only the user name is encoded, the other
					// values are appended as stored.
					String url = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode=" + item.getYaCode();
					url += "&userCode=" + PreferencesUtils.getSharePreStr(context, "USER_CODE");
					// %s is left in the string as a format placeholder and is filled by
					// String.format when the extra is put.
					url += "&userName=%s";
					url += "&yaOrgCode=" + PreferencesUtils.getSharePreStr(context, "ORGID");
					// the user name is URL-encoded twice
					intent.putExtra("url",
							String.format(url, URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME"), "UTF-8"), "UTF-8")));
					context.startActivity(intent);
				} catch (Exception e) {
				}
				break;
			}
			}
		}

	}

	public SafeListDataAdapter(Context context, ArrayList<SafeTrainStruct> list) {
		this.context = context;
		this.trainList = list;
	}

	@Override
	public int getCount() {
		return this.trainList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.trainList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v = convertView;

		// Rows are inflated and their child views looked up only once; recycled rows get their
		// views back from the tag.
		if (v == null) {
			v = View.inflate(this.context, R.layout.campus_safe_list_item, null);

			holder.titleView = (TextView) v.findViewById(R.id.dir_item_txt);
			holder.timeView = (TextView) v.findViewById(R.id.dir_item_time_txt);
			holder.applyButton = (Button) v.findViewById(R.id.apply_btn);
			holder.auditionButton = (Button) v.findViewById(R.id.audition_btn);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		SafeTrainStruct item = trainList.get(position);

		// Run type "2" prefixes the title with an orange "executing" label rendered through
		// Html.fromHtml; any other value, null included, shows the plain title.
		if ("2".equals(item.getYaRunType())){
			holder.titleView.setText(Html.fromHtml("<font color=\"#F98a14\">"+DateUtil.getString(context, R.string.exeing)+"</font>"+item.getYaTitle()));
		} else {
			holder.titleView.setText(item.getYaTitle());
		}


		holder.timeView.setText(item.getYaMuDi());
		// Listeners are replaced on every bind so a recycled row reports its current position, not
		// the one it was first created for.
		holder.applyButton.setOnClickListener(new OnClickEvent(position));
		holder.auditionButton.setOnClickListener(new OnClickEvent(position));

		return v;
	}

	public class Holder {
		TextView titleView;
		TextView timeView;
		Button applyButton;
		Button auditionButton;
	}
}
