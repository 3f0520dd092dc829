/*
 * Builds the list adapter for download records, binding each DownloadBean to a download_list_item
 * row that shows its name, creation time and size.
 */
package com.campus.download;

import android.content.Context;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.List;

public class AdapterHelp {

	private  Context context;

	public AdapterHelp(Context context) {
		this.context = context;
	}



	/**
	 * 描述：获取下载记录列表适配器.
	 */
	public CommonAdapter getDownloadAdapter(List<DownloadBean> list) {
		return new CommonAdapter(context, R.layout.download_list_item,list) {
			@Override
			protected void convert(ViewHolder holder, Object item,int position) {
				DownloadBean bt=(DownloadBean) item;
                holder.setText(R.id.tv_name,bt.getName());
                // The stored creation time goes through Utils.formatDate with a year-month-day
                // hour:minute:second pattern.
                holder.setText(R.id.tv_time, Utils.formatDate(bt.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
                holder.setText(R.id.tv_size, bt.getSize());
			}

			
		};
	}

}
