/*
 * Binds a list of BusinessItem to square grid cells, used both for the top grid of the user's apps
 * and for each group grid below. Each cell shows a name and an icon read from a local file named
 * after the double URL-encoded address. When the file is missing, a download runs on a two-thread
 * executor, loadingUrls keeps the same address from being fetched twice, and a finished download
 * triggers a rebind that then finds the file. In edit mode (type 1) a tip icon on each cell posts
 * add or delete events on EventBus, while hidePosition and maxEffectivePosition hide the dragged
 * cell and blank the padding cells.
 */
package com.mx.garrano.menupower;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;

public class MenuPowerAdapter extends BaseAdapter {
	private Context context;
	private List<BusinessItem> items = new ArrayList<BusinessItem>();
	private static ScheduledExecutorService executor = null;

	private int type = 0; // 0正常 1编辑
	/**
	 * Position of the cell hidden while it is being dragged; -1 hides none.
	 */
	private int hidePosition = -1;

	private int maxEffectivePosition = -1; // 有效的最后一个的下标，之后的显示为空白
	private boolean isMine = false; // 是不是顶部自己的应用Grid

	/**
	 * Addresses with a download in progress; each is removed in handleResult when its task ends.
	 */
	private List<String> loadingUrls = new ArrayList<String>();// 当前加载中的url列表

	public MenuPowerAdapter(Context context, List<BusinessItem> items) {
		this.context = context;
		// The list is kept by reference, so the owner's changes show after notifyDataSetChanged.
		this.items = items;
		// 一共2个线程跑图片加载
		executor = new ScheduledThreadPoolExecutor(2);
	}

	/**
	 * 是否正在加载该url, 没有时返回空串
	 */
	private String findPendingUrl(String url) {
		// Returns the stored match, or an empty string when the address is not pending; callers
		// test the length.
		String findUrl = "";
		for (int i = 0; i < loadingUrls.size(); i++) {
			if (url.equals(loadingUrls.get(i))) {
				findUrl = loadingUrls.get(i);
				return findUrl;
			}
		}
		return findUrl;
	}

	public void cancelHidePosition() {
		this.hidePosition = -1;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cell width is a quarter of the screen width after 54 dp is taken off; e.g. 1080 px with
		// dip2px giving 162 px yields (1080 - 162) / 4 = 229 px.
		int width = PreferencesUtils.getSharePreInt(context,
				"SCREEN_WIDTH");// 屏幕宽度
		final int itemWidth = (int) ((width - PreferencesUtils.dip2px(
				context, (float) 54)) / 4.0);
		ViewHolder2 holder;
		if (null == convertView) {
			holder = new ViewHolder2();
			convertView = View.inflate(context,
					R.layout.homepage_business_grid_item, null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_business);
			holder.tipView = (ImageView) convertView.findViewById(R.id.iv_tip);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_business);
			// 设置宽高
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		final BusinessItem item = items.get(position);

		//处于编辑状态,若position大于maxPosition,设置为白色
		if (maxEffectivePosition != -1 && position > maxEffectivePosition) {
			convertView.setVisibility(View.VISIBLE);
			holder.iconView.setImageDrawable(new ColorDrawable(Color.WHITE));
			holder.nameView.setText("");
		}
		else{
			// The dragged cell keeps its place in the layout but is invisible, so the gap shows
			// where it will land.
			if (position == hidePosition) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			PlatFormUtils.setBussinessIcon(holder.iconView,
					R.drawable.campus_default);// 设置默认图标
			holder.nameView.setText(item.name);// 设置名称
			String urlStr = item.icon;

			if (StringUtils.isNullOrEmpty(urlStr)) {
				PlatFormUtils.setBussinessIcon(holder.iconView,
						R.drawable.campus_default);// 设置图标
			} else {
				// Relative icon paths are joined to Constants.BUSINESS_URL; full http or https
				// addresses are used as given.
				if( !urlStr.startsWith("http://") && !urlStr.startsWith("https://")){
					urlStr = Constants.BUSINESS_URL + urlStr;
				}
				holder.iconView.setTag(urlStr);
				try {
					// Encoding the address twice yields a file name without path separators;
					// ImageDownloadTask saves under the same name, so the two must change
					// together.
					String urlTag = URLEncoder.encode(
							URLEncoder.encode(urlStr, "UTF-8"),
							"UTF-8");
					String filePath = Utils.getDownloadPath(context)
					        + "/study/busipic/" + urlTag;
					Bitmap cache = BitmapDecoder.decodeFile(filePath);
					
					if (null == cache) { // 本地没有
						// Starts a download only when none is pending for this address; the cell
						// keeps the default icon until the finished download triggers a rebind.
						if( findPendingUrl(urlStr).length() == 0 ){
							loadingUrls.add(urlStr);
							new ImageDownloadTask(urlStr).executeOnExecutor(
									executor, new String[]{urlStr});
						}
					} else {
						holder.iconView.setImageBitmap(ImageTools
								.toRoundCorner(cache, 8, 1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A cell click opens the app only in normal mode.
					if (type == 0) {
						new MenuItemControl(context).menuItemOnClick(item);
					}
				}
			});
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconView
				.getLayoutParams();
		// The icon side is two fifths of the cell width, e.g. 229 px gives 91 px.
		params.height = (int) (itemWidth * 2 / 5.0);
		params.width = (int) (itemWidth * 2 / 5.0);
		holder.iconView.setLayoutParams(params);

		final ViewHolder2 holderRef = holder;
		if (type == 0) {
			holder.tipView.setVisibility(View.GONE);
			convertView.setBackground(new ColorDrawable(Color.WHITE));
		} else {
			// In the top grid only real cells get the minus icon and framed background; padding
			// cells stay plain white.
			if (isMine) { //顶部
				holder.tipView.setImageResource(R.drawable.ic_all_minus);
				if (position > maxEffectivePosition) {
					holder.tipView.setVisibility(View.GONE);
					convertView.setBackground(new ColorDrawable(Color.WHITE));
				} else {
					holder.tipView.setVisibility(View.VISIBLE);
					convertView.setBackground(context.getResources()
							.getDrawable(R.drawable.bg_item_shape));
				}

			} else { // 下面, 展示+,√
				if (item.ismine == 0) {
					holder.tipView.setImageResource(R.drawable.ic_all_add);
				} else {
					holder.tipView.setImageResource(R.drawable.ic_all_ok);
				}
				holder.tipView.setVisibility(View.VISIBLE);
				convertView.setBackground(context.getResources().getDrawable(
						R.drawable.bg_item_shape));
			}
		}

		holder.tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View listener) {
				if (isMine) {
					//发事件,在MenuPowerActivity处理
					EventBus.getDefault().post(
							new MenuPowerEvent(MenuPowerEvent.Type.deleteMine, item));
				} else {
					// An item already in the user's list shows the check mark and ignores clicks;
					// otherwise it is marked ismine 1 at once and the activity is told to append
					// it.
					if (item.ismine == 0) {
						holderRef.tipView
								.setImageResource(R.drawable.ic_all_ok);
						item.ismine = 1;
						EventBus.getDefault().post(
								new MenuPowerEvent(MenuPowerEvent.Type.addMine, item));
					}
				}
			}
		});

		return convertView;
	}

	public void setItemHide(int position) {
		this.hidePosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged afterwards.
	 */
	public void setList(List<BusinessItem> items) {
		this.items = items;
	}

	public void setMaxEffectivePosition(int maxEffectivePosition) {
		this.maxEffectivePosition = maxEffectivePosition;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public void setType(int type) {
		this.type = type;
	}

	class ViewHolder2 {
		ImageView iconView;
		ImageView tipView;
		TextView nameView;
	}

	/**
	 * 下载图片的异步任务
	 */
	class ImageDownloadTask extends
			AsyncTask {
		private String url;
		private String saveDir;
		private String encodedName;

		public ImageDownloadTask(String url) {
			try {
				this.url = url;
				// Creates the busipic folder under the download path if missing, the same folder
				// getView reads from.
				this.saveDir = Utils.getDownloadPath(context)
						+ "/study/busipic";
				File dirFile = new File(this.saveDir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				// 保存到本地的名称，确保url中不包含一些系统占用的字符
				this.encodedName = URLEncoder.encode(
						URLEncoder
								.encode(url, "UTF-8"),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Returns the saved file path from DownloadFile, or an empty string when an exception is
		 * thrown.
		 */
		protected String downloadImage(String... url) {
			String filePath = "";
			try {
				filePath = new DownloadFile().downFile2Local(url[0], saveDir,
						encodedName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return filePath;
		}

		/**
		 * Clears the pending mark whether or not the download worked, so a failed address is tried
		 * again on a later bind; only a non-empty path refreshes the grid.
		 */
		protected void handleResult(String filePath) {
			if (findPendingUrl(url).length() > 0) {
				loadingUrls.remove(url);
			}
			if (null != filePath && filePath.length() > 0) { // 下载成功更新图标
				MenuPowerAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadImage((String[]) params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

	}
}
