/*
 * Shows a list of image paths, passed as "imgs", in a swipeable pager with a one-based "n/total"
 * counter, starting at "img_position" or at the position saved before recreation. Each page picks
 * its loader from the path. Local paths are decoded in an AddImageAsyn task and kept in an
 * LruCache limited to a fifth of the maximum heap. Other paths go through Universal Image Loader
 * with a percentage readout. When type is 1 a bottom bar is shown. Its add button returns the list
 * with result code 2, and its delete button removes the current path after confirmation and
 * returns the shortened list the same way. A long press opens a dialog built from the friend or
 * reply data in the extras.
 */
package com.campus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.clazzcircle.EventsReplyModel;
import com.campus.clazzcircle.FriendModel;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.view.OnLongDiloag;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity implements View.OnClickListener {
	private Dialog dialog;
	private ArrayList<String> imagePaths;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;
	ImagePagerAdapter adapter;
	ViewPager viewPager;
	private TextView pageCountText;
	int currentPosition = 0;
	private int type;// 显不显示底部条
	private int screenWidth;
	private int screenHeight;
	private LruCache<String, Bitmap> bitmapCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager);
		Bundle bundle = getIntent().getExtras();
		// Callers must pass extras containing an "imgs" list, since its size is read
		// unconditionally when the counter is set.
		assert bundle != null;
		imagePaths = bundle.getStringArrayList("imgs");
		// Both models are optional; any exception, such as a failed cast, is swallowed and leaves
		// the fields null, and a failure on friend skips reading replyModel.
		try{
			friend=(FriendModel)bundle.getSerializable("friend");
			 replyModel = (EventsReplyModel)bundle.getSerializable("replyModel");
		}catch (Exception e) {
		}
		currentPosition = bundle.getInt("img_position", 0);
		// A saved position overrides the start index from the intent, so a recreated activity
		// reopens on the page that was visible.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		type = getIntent().getIntExtra("type", 0);
		from = getIntent().getIntExtra("from", 0);
		screenWidth = DeviceUtils.getScreenWidth(ImagePagerActivity.this);
		screenHeight = DeviceUtils.getScreenHeight(this);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving memory per remote image; images
		// are cached on disc and fade in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		adapter = new ImagePagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageCountText = (TextView) findViewById(R.id.photo_num);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(currentPosition);
		// The pager position is zero-based, so position 0 of 5 images shows "1/5".
		pageCountText.setText((currentPosition+1)+"/"+imagePaths.size());
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.delet).setOnClickListener(this);
		// The limit is in bytes, matching sizeOf below: with a 64 MB heap the cache holds about
		// 12.8 MB, and a 480x800 bitmap at 2 bytes per pixel counts 960 * 800 = 768,000 bytes.
		final int maxMemory=(int) Runtime.getRuntime().maxMemory();
		final int cacheSize=maxMemory/5;
		bitmapCache=new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
			
			protected int bitmapSize(String key,Bitmap value){
				return value.getRowBytes()*value.getHeight();
			}
		};
		
	}
	
	private EventsReplyModel replyModel;
	private FriendModel friend;
	/**
	 * Puts only when the key is absent, because a put on an existing key would replace the cached
	 * bitmap already shown on a page.
	 */
	public void addBitmapToLruCache(String key,Bitmap bitmap){
		if(getBitmapFromLruCache(key)==null){
			bitmapCache.put(key, bitmap);
		}
	}

	/**
	 * Returns the path unchanged, so the remote branch loads exactly the listed URL.
	 */
	public String getBig (String url){
		return url;
	}
	
	public Bitmap getBitmapFromLruCache(String key){
		return bitmapCache.get(key);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The current item is stored under STATE_POSITION and read back in onCreate.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			pageCountText.setText(arg0+1+"/"+imagePaths.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}
	};
	
	private int from=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			Intent intent=new Intent();
			intent.putStringArrayListExtra("path", imagePaths);
			// Add and delete both use result code 2 with the list under "path", so the caller
			// receives the current list either way.
			setResult(2, intent);
			finish();
			break;
			
		case R.id.delet:
			// Rapid repeat taps are ignored so that only one confirmation dialog opens.
			if (!NoDoubleClickUtil.isFastDoubleClick(R.id.delet)) {
				new AlertDialog(this).builder()
						.setMsg("确定删除该图片吗?")
						.setCancelable(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes the path at the visible index. Because getItemPosition
								// returns POSITION_NONE, notifyDataSetChanged then rebuilds every
								// page against the shifted list.
								imagePaths.remove(viewPager.getCurrentItem());
								adapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.putStringArrayListExtra("path", imagePaths);
								setResult(2, intent);
								
								// Deleting the last remaining image closes the viewer with an
								// empty list as the result.
								if (imagePaths.size() == 0) {
									finish();
								}
								// The counter is recomputed from the pager's item after removal
								// rather than from a stored index.
								pageCountText.setText((viewPager.getCurrentItem() + 1) + "/"+ imagePaths.size());
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		default:
			break;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private int windowTop;
		/**
		 * State restore and save are empty, so the pager keeps no adapter state across recreation.
		 */
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged,
			// which is needed because a deletion shifts every later index.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View page = (View) object;
			// The page's tag holds the layout listener added in instantiateItem; removing it stops
			// callbacks for a view that is leaving the pager.
			if (page.getTag() instanceof ViewTreeObserver.OnGlobalLayoutListener) {
				page.findViewById(R.id.image).getViewTreeObserver().removeGlobalOnLayoutListener(
						(ViewTreeObserver.OnGlobalLayoutListener) page.getTag());
			}
			container.removeView((View) object);
			// Only when type is 0, the cached bitmap for this position is evicted and recycled.
			// Position 0 is skipped, and the size check keeps the lookup in range after a deletion
			// has shortened the list.
			if(type==0 && position<imagePaths.size() && position>0){
				Bitmap bitmap=getBitmapFromLruCache(imagePaths.get(position));
				bitmapCache.remove(imagePaths.get(position));
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			final DragImageView dragImageView = (DragImageView) imageLayout
					.findViewById(R.id.image);
			dragImageView.setmActivity(ImagePagerActivity.this);
			dragImageView.setViewPager(viewPager);
			final ProgressBar progressBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			final TextView loadingText = (TextView) imageLayout
					.findViewById(R.id.loadingText);
			// The bottom bar belongs to the activity layout, so its visibility is set again each
			// time a page is built.
			if (type == 1) {
				findViewById(R.id.bottomlayout).setVisibility(View.VISIBLE);
				dragImageView.setIFOneFingerUpFinish(false);
			} else {
				findViewById(R.id.bottomlayout).setVisibility(View.GONE);
			}
			if(imagePaths.get(position).length()>4&&!"http".equals(imagePaths.get(position).substring(0, 4))){
				if(getBitmapFromLruCache(imagePaths.get(position))!=null){
					dragImageView.setImageBitmap(getBitmapFromLruCache(imagePaths.get(position)));
				}else{
					// The argument to execute is unused; the task reads its own imagePath.
					new AddImageAsyn(imagePaths.get(position), dragImageView, progressBar).execute("");
				}
			}else{
				imageLoader.displayImage(getBig(imagePaths.get(position)),
						dragImageView, displayOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
								loadingText.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = DateUtil.getString(ImagePagerActivity.this, R.string.img_load_failed);
									break;
								case DECODING_ERROR:
									message =DateUtil.getString(ImagePagerActivity.this, R.string.img_parse_failed);
									break;
								case NETWORK_DENIED:
									message = DateUtil.getString(ImagePagerActivity.this, R.string.img_load_failed);
									break;
								case OUT_OF_MEMORY:
									message =DateUtil.getString(ImagePagerActivity.this, R.string.mem_oom);
									break;
								case UNKNOWN:
									message = DateUtil.getString(ImagePagerActivity.this, R.string.local_fail);
									break;
								}
								Toast.makeText(ImagePagerActivity.this, message,Toast.LENGTH_SHORT).show();
								progressBar.setVisibility(View.GONE);
								loadingText.setVisibility(View.GONE);
								
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
								loadingText.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view,
									int current, int total) {
								// Example: 512 of 2048 bytes shows "25%". A current of 0 is
								// skipped, and a total of 0 fails current <= total, so there is no
								// division by zero.
								if (current != 0 && current <= total) {
									int i = (int) ((float) current / (float) total * 100);
									loadingText.setText(i + "%");
								}
							}
						});
			}
			
			// The image view is tagged with its position, while the page layout below is tagged
			// with the layout listener.
			dragImageView.setTag(position);
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {  
  
                        @Override  
                        public void onGlobalLayout() {  
                            // The view's usable height is the screen height minus the top of the
                            // visible frame: 1920 minus 72 gives 1848.
                            Rect frame = new Rect();  
                            getWindow().getDecorView()  
                                    .getWindowVisibleDisplayFrame(frame);  
                            windowTop = frame.top;  
                            dragImageView.setScreen_H(screenHeight - windowTop);  
                            dragImageView.setScreen_W(screenWidth);  
                        }  
                    };
            dragImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            imageLayout.setTag(layoutListener);
			// Inserted at child index 0; the pager tells pages apart through isViewFromObject, not
			// through child order.
			view.addView(imageLayout, 0);
			dragImageView.setOnLongTouchListener(new DragImageView.OnLongTouchListener() {

				@Override
				public void OnLongTouch() {
					
					// When a reply model was passed, each long press builds a new FriendModel
					// holding its image list, replacing any friend from the intent.
					if(replyModel!=null){
						friend = new FriendModel();
						friend.setImgcontentList(replyModel.getImgcontentList());
					}
					// A new dialog opens only if none is currently showing, so repeated long
					// presses do not stack dialogs.
					if (friend!= null && (dialog == null || !dialog.isShowing())) {
						dialog = OnLongDiloag.onLongDiloag(ImagePagerActivity.this, 2,
								position, friend);
						return;
					}
				}
			});

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so identity is plain
			// equality.
			return view.equals(object);
		}
	};
	
	private static final String STATE_POSITION = "STATE_POSITION";
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String imagePath;
		ImageView imageView;
		ProgressBar progressBar;
		public AddImageAsyn(String imagePath,ImageView imageView,ProgressBar progressBar){
			this.imagePath=imagePath;
			this.imageView=imageView;
			this.progressBar=progressBar;
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap bmp=null;
			try {
				bmp=Tools.getCompressBitmap(imagePath, 480, 800);
			} catch (Exception e) {
				bmp=Utils.getImage(imagePath, 480, 800);
			}
			return bmp;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the image empty and uncached, but the progress bar is still
			// hidden.
			if(result!=null){
				imageView.setImageBitmap(result);
				addBitmapToLruCache(imagePath, result);
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
}
