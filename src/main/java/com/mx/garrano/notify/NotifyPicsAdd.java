/*
 * Lets the user pick up to a given number of local images from a grid. It then compresses each
 * picked image to a JPEG in its own folder and posts the resulting paths through EventBus. When
 * flagContainPhoto is true, grid position 0 is a camera entry and every other position p shows
 * imageItems[p-1]. Thumbnails load lazily: the adapter shows a cached bitmap or a placeholder and
 * tags each ImageView with its path. The scroll listener then calls loadVisibleImages, and
 * AddImageAsyn decodes the missing bitmaps, stores them in bitmapCache and paints the view still
 * tagged with that path. The shared state is imageItems, selectedPaths, selectedCount and
 * bitmapCache.
 */
package com.mx.garrano.notify;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.imagefromlocal.AlbumHelper;
import com.mx.garrano.imagefromlocal.ImageBucket;
import com.mx.garrano.imagefromlocal.ImageItem;
import com.mx.garrano.imagefromlocal.LocalImagePopUp;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotifyPicsAdd extends BaseActivity implements OnClickListener {
    RelativeLayout fileNameLayout;
    TextView fileNameText;
    List<ImageBucket> bucketList;
    AlbumHelper albumHelper;
    /**
     * True means the grid starts with a camera cell, which shifts every image by one position.
     * onCreate sets it false when the "album" extra is 1.
     */
    public boolean flagContainPhoto = true;

    /**
     * Reads the data path of the cursor's current row and inserts it at the front of routes. After
     * the loop in onCreate, routes therefore holds the rows in reverse cursor order.
     */
    private void loadRouteFromCursor() {

        String picPath = cursor.getString(dataColumnIndex);
        PicRoute pic = new PicRoute();
        pic.setPath(picPath);
        routes.add(0, pic);
    }

    /**
     * Walks the grid positions from visibleItemStart up to, but not including, visibleItemStart +
     * visibleItemCount. A cached bitmap is painted straight into the view found by its path tag. A
     * position with no cached bitmap starts an AddImageAsyn for that item.
     */
    private void loadVisibleImages(int visibleItemStart, int visibleItemCount) {
        try {
            for (int i = visibleItemStart; i < visibleItemStart + visibleItemCount; i++) {
                // Without the camera cell, a grid position is also the index into imageItems.
                if (!flagContainPhoto) {
                    ImageItem item = imageItems.get(i);
                    String path = imageItems.get(i).imagePath;
                    Bitmap mBitmap = getBitmapFromLruCache(path);
                    if (mBitmap == null) {
                        AddImageAsyn addImageAsyn = new AddImageAsyn(item);
                        addImageAsyn.execute("");
                    } else {
                        ImageView imageView = (ImageView) gridView.findViewWithTag(path);
                        if (imageView != null && mBitmap != null) {
                            imageView.setImageBitmap(mBitmap);
                        }
                    }
                } else {
                    // position 0 is the camera entry
                    if (i - 1 < 0) {
                        continue;
                    }
                    // With the camera cell, grid position i maps to imageItems[i-1], so position 4
                    // loads imageItems.get(3).
                    ImageItem item = imageItems.get(i - 1);
                    String path = imageItems.get(i - 1).imagePath;
                    Bitmap mBitmap = getBitmapFromLruCache(path);
                    if (mBitmap == null) {
                        AddImageAsyn addImageAsyn = new AddImageAsyn(item);
                        addImageAsyn.execute("");
                    } else {
                        ImageView imageView = (ImageView) gridView.findViewWithTag(path);
                        if (imageView != null && mBitmap != null) {
                            imageView.setImageBitmap(mBitmap);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as an index past the end of a shrunken imageItems, is printed
            // and ends the loop for the rest of the range.
            ex.printStackTrace();
        }

    }

    /**
     * Used by getView. A cache miss shows the placeholder until loadVisibleImages fetches the
     * bitmap.
     */
    private void showCachedImage(String path, ImageView imageView) {
        Bitmap mBitmap = getBitmapFromLruCache(path);
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else {
            imageView.setImageResource(R.drawable.add_pic);
        }
    }

    /**
     * Stores the bitmap only when the key is absent, so an entry already in the cache is kept and
     * its recency is refreshed by the get.
     */
    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        if (getBitmapFromLruCache(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Sets picDir to the "notify" folder under the external directory from Tools and creates it if
     * needed. It returns false, after a toast, when external storage is not mounted. onCreate then
     * skips the media query.
     */
    public boolean creatImagePath() {
        boolean flag = true;
        String path = Tools.getExternDir(NotifyPicsAdd.this, 1);
        picDir = path + "/notify";
        File file = new File(picDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(NotifyPicsAdd.this, R.string.SD_not_find, Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    public Bitmap getBitmapFromLruCache(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.left_back_layout)) {
            finish();
        } else if (v == findViewById(R.id.add)) {
            // Disabling the button keeps a second tap from starting another SaveImagesTask while
            // the first is still compressing.
            findViewById(R.id.add).setEnabled(false);
            SaveImagesTask saveTask = new SaveImagesTask();
            saveTask.execute(new List[]{selectedPaths});
        } else if (v == findViewById(R.id.localfilename)) {
            LocalImagePopUp pw = new LocalImagePopUp(NotifyPicsAdd.this, bucketList, bucketPosition);
            // Measuring the content first gives a measured height that can be used as the y
            // offset, plus 15, before the popup is shown.
            pw.getContentView().measure(0, 0);
            pw.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, pw.getContentView().getMeasuredHeight() + 15);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify_pics_add);
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.content_info);
        title.setText("添加图片");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        fileNameLayout = (RelativeLayout) findViewById(R.id.localfilename);
        fileNameText = (TextView) findViewById(R.id.filename);
        fileNameLayout.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        // maxCount defaults to 0 when the caller passes no "count", and then no image can be
        // selected.
        maxCount = getIntent().getIntExtra("count", 0);
        from = getIntent().getIntExtra("from", 0);
        type = getIntent().getIntExtra("type", 0);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title.setText(getIntent().getStringExtra("title"));
        }
        type = getIntent().getIntExtra("type", 0);
        int isAlbum = getIntent().getIntExtra("album", 0);
        if (isAlbum == 1) {
            flagContainPhoto = false;
        }
        if (Build.VERSION.SDK_INT > 10) {
            gridView.setPadding(5, 5, 5, 5);
        }

        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(getApplicationContext());

        // The bucket list from AlbumHelper gets an extra bucket at index 0 holding a copy of every
        // entry in imageItems, so bucketPosition 0 selects it.
        bucketList = albumHelper.getImagesBucketList(true, imageItems);
        ImageBucket latestBitmapBucket = new ImageBucket();
        latestBitmapBucket.bucketName = getString(R.string.lastest_pics);
        latestBitmapBucket.imageList.addAll(imageItems);
        latestBitmapBucket.count = imageItems.size();
        bucketList.add(0, latestBitmapBucket);

        try {
            // Three columns with 20 pixels set aside, so a 1080-pixel-wide screen gives (1080 -
            // 20) / 3 = 353-pixel square cells.
            columnWidth = (DeviceUtils.getScreenWidth(NotifyPicsAdd.this) - 20) / 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean flag = creatImagePath();
        if (flag) {
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DISPLAY_NAME
            };
            // Queries the data path, id, title and display name of every image in external media
            // storage. Each row is turned into a PicRoute by loadRouteFromCursor.
            cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                loadRouteFromCursor();
            }
        }
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache budget is a fifth of the heap limit in bytes, for example 256 MB gives about
        // 51 MB.
        int cacheSize = maxMemory / 5;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            // Entries are weighed in bytes as rowBytes times height, so a 200 by 200 ARGB_8888
            // bitmap counts 800 * 200 = 160,000 bytes.
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        // The cache must exist before the adapter is set, because getView reads bitmapCache
        // through showCachedImage.
        gridView.setOnScrollListener(new ScrollListener());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            // Flips the selection of one item and keeps selectedCount equal to the size of
            // selectedPaths. A new selection is refused with a toast once selectedCount reaches
            // maxCount.
            private void toggleSelection(View view, ImageItem item) {
                if (item.isSelected) {
                    item.isSelected = false;
                    selectedCount--;
                    selectedPaths.remove(item.imagePath);
                    ImageView stutus = (ImageView) view.findViewById(R.id.delet);
                    stutus.setImageResource(R.drawable.noselect);
                } else {
                    if (selectedCount < maxCount) {
                        item.isSelected = true;
                        selectedPaths.add(item.imagePath);
                        selectedCount++;
                        ImageView stutus = (ImageView) view.findViewById(R.id.delet);
                        stutus.setImageResource(R.drawable.icon_selected_white);
                    } else {
                        Toast.makeText(NotifyPicsAdd.this, getResources().getString(R.string.most_pic_count) +
                                maxCount + getResources().getString(R.string.sheet) +
                                getResources().getString(R.string.image), Toast.LENGTH_SHORT).show();
                    }
                }
                // With maxCount 9 and three images picked, the button shows the enter string
                // followed by "(3/9)". With nothing picked, it shows only the enter string.
                if (selectedCount != 0) {
                    ((TextView) findViewById(R.id.add)).setText(getResources().getString(R.string.enter) + "(" + selectedCount + "/" + maxCount + ")");
                } else {
                    ((TextView) findViewById(R.id.add)).setText(getResources().getString(R.string.enter));
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flagContainPhoto) {
                    if (position != 0) {     //不是相机
                        toggleSelection(view, imageItems.get(position - 1));
                    } else {    //按下相机按钮
                        // The camera cell returns result code 1 to the caller and closes the
                        // picker without saving anything.
                        setResult(1);    //向activity传递值
                        finish();
                    }
                } else {
                    toggleSelection(view, imageItems.get(position));
                }

            }
        });
    }

    /**
     * Compresses the image at path into picDir under a name built from a 12-hour timestamp
     * followed by num, for example "<timestamp>2.jpg" for index 2. It returns the absolute path of
     * the new file, or "" when creating, writing or decoding fails.
     */
    public String saveCompressBitmp(String path, int num) {
        String sname = "";
        Calendar ca = Calendar.getInstance(Locale.CHINA);
        String strDate = DateFormat.format("yyyyMMddhhmmss", ca).toString();
        strDate = strDate + num;
        sname = strDate + ".jpg";

        File file = new File(picDir, sname);
        String pic = "";
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // Tools.getCompressBitmap is given 800 and 480. The result is written as a JPEG at
            // quality 50.
            Bitmap x = Tools.getCompressBitmap(path, 800, 480);
            x.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // An empty result tells compressImages to leave this image out of the joined list.
            return pic;
        } catch (IOException e) {
            return pic;
        } catch (NullPointerException e) {
            return pic;
        }
        pic = file.getAbsolutePath();
        return pic;

    }

    private int bucketPosition = 0;

    /**
     * Replaces imageItems with the images of the bucket at position and shows that bucket's name.
     * A position outside bucketList leaves the grid empty.
     */
    public void setPosition(int position) {
        this.bucketPosition = position;
        this.imageItems.clear();
        this.adapter.notifyDataSetChanged();
        for (int i = 0; i < bucketList.size(); i++) {
            if (i == position) {
                this.imageItems.addAll(bucketList.get(i).imageList);
                fileNameText.setText(bucketList.get(i).bucketName);
            }
        }
        // Resetting firstScroll makes the next onScroll with visible items load thumbnails without
        // waiting for the user to scroll.
        firstScroll = true;
        this.adapter.notifyDataSetChanged();
    }

    private class ScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Thumbnails are loaded only when scrolling stops, using the range last recorded by
            // onScroll.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                System.out.println("---> GridView停止滑动  mFirstVisibleItem=" + firstVisibleItem + ",mVisibleItemCount=" + visibleItemCount);
                loadVisibleImages(firstVisibleItem, visibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            NotifyPicsAdd.this.firstVisibleItem = firstVisibleItem;
            NotifyPicsAdd.this.visibleItemCount = visibleItemCount;
            // The idle state is not reported before the user first scrolls, so the first onScroll
            // with at least one visible item loads the opening screen once.
            if (firstScroll) {
                if (visibleItemCount > 0) {
                    System.out.println("---> 第一次进入该界面");
                    loadVisibleImages(firstVisibleItem, visibleItemCount);
                    firstScroll = false;
                }
            }
        }

    }

    /**
     * Runs compressImages over selectedPaths in the background and then posts the result. A
     * progress dialog is shown from onPreExecute until sendResult.
     */
    private class SaveImagesTask extends AsyncTask {
        CashProgress mProgress;

        /**
         * Only datas[0] is read. Successful paths are joined with ";", so for three picks where
         * the second fails the result is "pathA;pathC".
         */
        protected String compressImages(List<String>... datas) {
            StringBuilder dealPicPath = new StringBuilder();
            for (int i = 0; i < datas[0].size(); i++) {
                String val = saveCompressBitmp(datas[0].get(i), i);
                if (val.length() > 0) {
                    if (dealPicPath.toString().length() == 0) {
                        dealPicPath.append(val);
                    } else {
                        dealPicPath.append(";").append(val);
                    }
                }
            }
            return dealPicPath.toString();
        }

        /**
         * Runs on the UI thread. It dismisses the progress dialog, posts one IPitcureSelEvent and
         * closes the activity. The event's form depends on flagContainPhoto, then on a nonzero
         * "from", then on the "methods" extra.
         */
        protected void sendResult(String result) {
            if(mProgress != null) {
                mProgress.chanelProgress();
                mProgress = null;
            }
            if (flagContainPhoto) {
                EventBus.getDefault().post(new IPitcureSelEvent(result));
            } else if (from != 0) {
                EventBus.getDefault().post(new IPitcureSelEvent(result, 1, type, from));
            } else if ("aliVcard".equals(getIntent().getStringExtra("methods"))) {
                IPitcureSelEvent event = new IPitcureSelEvent(result, 1, type);
                event.setmPicType(1);
                EventBus.getDefault().post(event);
            } else if ("aliIdcard".equals(getIntent().getStringExtra("methods"))) {
                IPitcureSelEvent event = new IPitcureSelEvent(result, 1, type);
                event.setmPicType(2);
                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new IPitcureSelEvent(result, 1, type));
            }
            // Clearing the lists before finish drops the shown items and buckets. The gridView is
            // not refreshed afterward.
            imageItems.clear();
            bucketList.clear();
            finish();
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressImages((List[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            sendResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            mProgress = new CashProgress(NotifyPicsAdd.this);
            mProgress.showProgress(getResources().getString(R.string.pic_handling) + "...");
            super.onPreExecute();
        }


    }

    /**
     * Decodes one thumbnail for a path in the background and paints it into whichever grid view is
     * still tagged with that path.
     */
    public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
        String imagePath = "";
        ImageView imageView;
        PicRoute route;
        ImageItem item;

        public AddImageAsyn(ImageItem item) {
            imagePath = item.imagePath;
            this.item = item;
        }

        public AddImageAsyn(PicRoute mTags) {
            imagePath = mTags.getPath();
            route = mTags;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Decoding is tried first with Tools.getCompressBitmap at 200 by 200. If that
                // throws, Utils.getImage is called with the same bounds.
                bitmap = Tools.getCompressBitmap(imagePath, 200, 200);
            } catch (Exception e) {
                bitmap = Utils.getImage(imagePath, 200, 200);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // A recycled cell now tagged with another path is not found here, so it is never
                // painted with the wrong image. The bitmap is cached only when a view is found.
                imageView = (ImageView) gridView.findViewWithTag(imagePath);
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    addBitmapToLruCache(imagePath, result);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A path that decodes to null is removed from imageItems, so its cell disappears
                // on the next refresh.
                imageItems.remove(item);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Holds one image path from the media query plus a selection flag.
     */
    public class PicRoute {
        String path = "";//图片路径
        boolean selected = false;//是否勾选

        public boolean getIsSelect() {
            return selected;
        }

        public String getPath() {
            return path;
        }

        public void setIsSelect(boolean isSelect) {
            this.selected = isSelect;
        }

        public void setPath(String p) {
            this.path = p;
        }
    }

    /**
     * Holds the two image views of a grid cell so getView can look them up once per inflated cell.
     */
    public class ViewHolder {
        public ImageView pic;
        public ImageView stutus;
    }

    public class MyAdpters extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera cell adds one position, so 12 images give 13 cells when flagContainPhoto
            // is true.
            return flagContainPhoto ? imageItems.size() + 1 : imageItems.size();
        }

        @Override
        public Object getItem(int i) {
            return flagContainPhoto ? imageItems.get(i - 1) : imageItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Setting the placeholder and the path tag before showCachedImage lets AddImageAsyn
            // find this exact view by its path later.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(NotifyPicsAdd.this).inflate(R.layout.pic_item, null);
                view.setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
                holder.pic = (ImageView) view.findViewById(R.id.pic_);
                holder.stutus = (ImageView) view.findViewById(R.id.delet);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (flagContainPhoto) {
                if (i != 0) {
                    ImageItem item = imageItems.get(i - 1);
                    holder.pic.setImageResource(R.drawable.add_pic);
                    holder.pic.setTag(item.imagePath);
                    showCachedImage(item.imagePath, holder.pic);
                    holder.stutus.setVisibility(View.VISIBLE);
                    if (item.isSelected) {
                        holder.stutus.setImageResource(R.drawable.icon_selected_white);
                    } else {
                        holder.stutus.setImageResource(R.drawable.noselect);
                    }
                } else {
                    if (i == 0) {
                        holder.pic.setImageResource(R.drawable.take_more_pic);
                        holder.stutus.setVisibility(View.GONE);
                    }
                }
            } else {
                ImageItem item = imageItems.get(i);
                holder.pic.setImageResource(R.drawable.add_pic);
                holder.pic.setTag(item.imagePath);
                showCachedImage(item.imagePath, holder.pic);
                holder.stutus.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    holder.stutus.setImageResource(R.drawable.icon_selected_white);
                } else {
                    holder.stutus.setImageResource(R.drawable.noselect);
                }
            }
            return view;
        }
    }

    private GridView gridView;
    /**
     * Filled from the media query in onCreate, one entry per cursor row.
     */
    private List<PicRoute> routes = new ArrayList<PicRoute>();
    private int dataColumnIndex;
    private int displayNameColumnIndex;
    private String picDir;
    private Cursor cursor;
    private int columnWidth;
    private MyAdpters adapter = new MyAdpters();
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * This and visibleItemCount hold the visible range reported by the latest onScroll, for use
     * when scrolling goes idle.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int selectedCount = 0;
    /**
     * Holds the source paths in the order they were selected. This is the list that SaveImagesTask
     * compresses.
     */
    private List<String> selectedPaths = new ArrayList<String>();
    private List<Map<String, Bitmap>> mapList = new ArrayList<Map<String, Bitmap>>();
    private int maxCount;
    /**
     * Set true at start and by setPosition, and set false once the first visible range has been
     * loaded.
     */
    private boolean firstScroll = true;
    private int from = 0;
    private int type = 0;
    List<ImageItem> imageItems = new ArrayList<ImageItem>();
}
