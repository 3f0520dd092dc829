/*
 * Drives a GridView of picture thumbnails from a list of ItemData. Each bind puts up a
 * placeholder, tags the ImageView with the image path and shows any cached bitmap. When scrolling
 * stops, and once on the first scroll callback, loadImages goes over the visible range. It applies
 * cached bitmaps or starts an AddImageAsyn task, which decodes a 200x200 bitmap, finds the view by
 * its tag, caches the result and refreshes the adapter. Items whose image fails to decode are
 * removed from the list. Bitmaps are held in an LruCache limited to one fifth of the maximum heap.
 */
package com.campus.aihuavideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.hscroll.ItemData;
import com.mx.garrano.R;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PicHelp {
	/**
	 * Stores the visible range on the outer object because onScrollStateChanged receives no
	 * positions.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			PicHelp.this.firstVisibleItem = firstVisibleItem;
			PicHelp.this.visibleCount = visibleItemCount;
			// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
			// 因此在这里为首次进入程序开启下载任务。
			if (needLoad && visibleItemCount > 0) {
				loadImages(firstVisibleItem, visibleItemCount);
				needLoad = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 仅当GridView静止时才去下载图片
			if (scrollState == SCROLL_STATE_IDLE) {
				loadImages(firstVisibleItem, visibleCount);
			}
		}

	}

	/**
	 * The string passed to execute is ignored; the task decodes the path of the item it was built
	 * with.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String imgPath;
		ImageView imageView;
		ItemData item;

		public AddImageAsyn(ItemData item) {
			super();
			this.imgPath = item.getImgPath();
			this.item = item;
		}

		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				// 根据Path和规定宽高来获取压缩后的图片
				bm = Tools.getCompressBitmap(imgPath, 200, 200);
			} catch (Exception e) {
				e.printStackTrace();
				// If the compressed decode throws, this decodes again at the same 200x200 bounds
				// with the other helper.
				bm = Utils.getImage(imgPath, 200, 200);
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap is cached only if a view still carries this path as its tag. A null
			// result removes the item, so an unreadable image drops out of the grid.
			if (bitmap != null) {
				imageView = (ImageView) gridView.findViewWithTag(imgPath);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					addBitmapToLruCache(imgPath, bitmap);
				}
				adapter.notifyDataSetChanged();
			} else {
				items.remove(item);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(bitmap);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public class MyAdpters extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The fresh holder is replaced by the stored one when a recycled view is reused.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.pic_item, null);
				convertView.setLayoutParams(new GridView.LayoutParams(
						itemSize, itemSize));
				holder.pic = (ImageView) convertView.findViewById(R.id.pic_);
				holder.stutus = (ImageView) convertView
						.findViewById(R.id.delet);
				holder.picDate = (TextView) convertView
						.findViewById(R.id.pic_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemData item = items.get(position);
			// The placeholder and the new tag are set before the cache lookup. This stops a
			// recycled cell from showing its old picture and lets async results find the cell by
			// its current path.
			holder.pic.setImageResource(R.drawable.add_pic);
			holder.pic.setTag(item.getImgPath());
			loadCachedImage(item.getImgPath(), holder.pic);
			holder.stutus.setVisibility(View.VISIBLE);
			if (item.isCheck()) {
				holder.stutus.setImageResource(R.drawable.main_blue_white_check);
			} else {
				holder.stutus
						.setImageResource(R.drawable.main_blue_white_uncheck);
			}
			// The check icon is shown only while menuState is on; the earlier VISIBLE is
			// overridden here.
			if (menuState) {
				holder.stutus.setVisibility(View.VISIBLE);
			} else {
				holder.stutus.setVisibility(View.GONE);
			}
			Date d = new Date(item.getDate());
			// Shows the item's time as month-day hour:minute:second.
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
			String s = df.format(d);
			holder.picDate.setText(s);
			holder.picDate.setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView pic, stutus;
		public TextView picDate;
	}

	private Context context;
	private GridView gridView;
	private LruCache<String, Bitmap> bitmapCache;
	private int itemSize;
	private ArrayList<ItemData> items = new ArrayList<ItemData>();
	private boolean needLoad = true;
	private MyAdpters adapter = new MyAdpters();
	private boolean menuState = false;
	private int firstVisibleItem;
	private int visibleCount;

	public PicHelp(Context context, GridView gridView) {
		super();
		this.context = context;
		this.gridView = gridView;
		// Four equal columns after 46dp of spacing. For example, a 1080-pixel screen where 46dp is
		// 138 px gives (1080-138)/4 = 235 px per cell.
		itemSize = (ScreenUtils.getScreenWidth(context) - Utils.dip2px(
				context, 46.0F)) / 4;
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// sizeOf returns bytes, so the limit is in bytes. A 256 MB heap gives about 51 MB of
		// thumbnails.
		int cacheSize = maxMemory / 5;
		// 设置图片缓存大小为程序最大可用内存的1/5
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new ScrollListener());
	}

	/**
	 * Covers positions first to first+count-1. An index past the list end, for example after items
	 * were removed, throws and stops the loop, and the exception is only printed.
	 */
	private void loadImages(int firstvisibleItem, int visibleCount) {
		int i = firstvisibleItem;
		String imgPath;
		Bitmap bitmap;
		int count = firstvisibleItem + visibleCount;
		try {
			while (i < count) {
				final ItemData item = items.get(i);
				imgPath = items.get(i).getImgPath();
				bitmap = getBitmapFromLruCache(imgPath);
				if (bitmap == null) {
					new AddImageAsyn(item).execute("");
				} else {
					ImageView imageView = (ImageView) gridView
							.findViewWithTag(imgPath);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadCachedImage(String imgPath, ImageView imageView) {
		Bitmap bitmap = getBitmapFromLruCache(imgPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.add_pic);
		}
	}

	/**
	 * Only the first bitmap stored for a path is kept; later ones are not put in the cache.
	 */
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		if (getBitmapFromLruCache(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	/**
	 * Starts a decode at once, whatever the scroll state. If the decode fails, the item is removed
	 * from the current list.
	 */
	public void addImage(ItemData item) {
		new AddImageAsyn(item).execute("");
	}

	public Bitmap getBitmapFromLruCache(String key) {
		return bitmapCache.get(key);
	}

	public void notifyChange() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference and does not reset needLoad.
	 */
	public void setData(ArrayList<ItemData> items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does not refresh the grid; call notifyChange afterwards so the check icons update.
	 */
	public void setISMENUSTATE(boolean menustate) {
		this.menuState = menustate;
	}
}
