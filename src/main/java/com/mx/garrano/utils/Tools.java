/*
 * Static helpers used across the app, grouped loosely by task: building request URLs with the user
 * code, token and basetoken read from preferences; decoding, scaling and EXIF-rotating bitmaps
 * while backing off on out-of-memory errors; turning image bytes into strings and back through
 * Tool; preparing storage folders; showing dialogs and toasts; unpacking zip files; and uploading
 * files. The URL helpers chain addData2Url into addTokenAndBasetoken2Url, which relies on
 * getBasetoken and replaceUrlData. The bitmap loaders share calculateInSampleSize and
 * decodeWithRetry, and bitmaptoString and stringtoBitmap are inverse paths through bytesEncoding
 * and stringDecoding. The one piece of mutable shared state is the static loginOutDialog.
 */
package com.mx.garrano.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoUtil;
import com.campus.player.AudioPlayer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.BodyRequest;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.DelRousterAsyn;
import com.mx.garrano.audiorecoder.AudioPlayer2;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
/**
 * Accepts only ASCII letters and digits, at least 8 of them, with at least one letter and one
 * digit; "abc12345" matches, while "abcdefgh" (no digit) and "abc_1234" (underscore) do not.
 */
public static final Pattern PATTERN = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{8,}$");
	private static String logTag ="Tools";
	
	/**
	 * 给url添加usercode属性
	 * @param url
	 * @param context
	 * @return
	 */
	public static String addData2Url(String url,Context context){
		String usercode = PreferencesUtils.getSharePreStr(context, "account_username");
		if(!(url.contains("?usercode=") || url.contains("&usercode="))){
			if(url.contains("?")){
				url += "&usercode="+usercode;
			}else{
				url += "?usercode="+usercode;
			}
		}
		
		return addTokenAndBasetoken2Url(url,context);
	}
	
	/**
	 * 给url添加json表示的参数
	 * @param url
	 * @param json
	 * @return
	 */
	public static String addData2Url(String url,String json){
		// The JSON is flattened by getMapForJson, so nested object keys become top-level
		// parameters too. Invalid JSON (null map) or an empty object returns the url untouched.
		// HashMap iteration fixes the parameter order, not the JSON order.
		Map<String, String> keyValues = getMapForJson(json);
		if(keyValues==null || keyValues.isEmpty()){
			return url;
		}
		
		StringBuilder sb = new StringBuilder();
		for(String key:keyValues.keySet()){
			sb.append("&").append(key).append("=").append(keyValues.get(key));
		}
		
		String temp = sb.toString();
		
		if(!url.contains("?")){
			temp = "?"+temp.substring(1);
		}
		url += temp;
		return url;
	}

	/**
	 * 在指定目录下生成.nomedia文件
	 * @param file
	 */
	public static void addNoMediaFile2Path(File file){		
		addNoMediaFile2Path(file.getAbsolutePath());
	}
	
	/**
	 * 在指定目录下生成.nomedia文件
	 * @param path
	 */	
	public static void addNoMediaFile2Path(String path){		
		try {
			String nomediafilename;
			// Avoids a double slash whether or not the caller's path ends in "/". A missing
			// directory makes createNewFile throw; the exception is only printed.
			if(path.endsWith("/")){
				nomediafilename=path+".nomedia";
			}else{
				nomediafilename=path+"/.nomedia";
			}		
			File f=new File(nomediafilename);
			if(!f.exists()){
				f.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加token和basetoken参数
	 * @param url
	 * @return
	 */
	public static String addTokenAndBasetoken2Url(String url,Context context){	
		//添加token
		String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		// A token already in the url is kept as it is; only a missing one is appended.
		if(!(url.contains("?token=") || url.contains("&token="))){
			if(url.contains("?")){
				url += "&token="+token;
			}else{
				url += "?token="+token;
			}
		}
		
		//添加basetoken
		String basetoken = getBasetoken();
		// Unlike the token, an existing basetoken is not kept: replaceUrlData overwrites its value
		// with the newly computed getBasetoken result.
		if(!(url.contains("?basetoken=") || url.contains("&basetoken="))){
			if(url.contains("?")){
				url += "&basetoken="+basetoken;
			}else{
				url += "?basetoken="+basetoken;
			}
		}else{
			url = replaceUrlData(url, "basetoken", basetoken);
		}
		
		return url;
	}
	/**
	 * PNG compression ignores the quality argument of 100, so the bytes are lossless; the result
	 * is meant to be read back with stringtoBitmap.
	 */
	public static String bitmaptoString(Bitmap bitmap){		
		// 将Bitmap转换成字符串
		String string=null;
		ByteArrayOutputStream bStream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
		byte[] bytes=bStream.toByteArray();
		string=bytesEncoding(bytes);
		return string;
	}
	public static String bytesEncoding(byte[] byteArray){
		// 加密
		String string=null;
		try{
			// Decoding as ISO-8859-1 maps each byte to exactly one char, so stringDecoding can
			// rebuild the same bytes by encoding with ISO-8859-1 after Tool.julongXMPPDecoding.
			// The Tool result is then re-encoded in the platform charset and read as US-ASCII.
			string=Tool.julongXMPPEncoding(new String(byteArray, StandardCharsets.ISO_8859_1));			
			byteArray = string.getBytes();
			string = new String(byteArray,"US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			string = null;
		}
		return string;
	}
	
	/**
	 * 计算缩放比例
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// 源图片的高度和宽度
		final int height = options.outHeight;
		// Chooses the smaller of the two rounded ratios, so the tighter dimension decides.
		// Example: a 2000x3000 image (width x height) with reqWidth 480 and reqHeight 800 gives
		// heightscale round(3.75)=4 and widthscale round(4.17)=4, so 4. A ratio that rounds to 0
		// can win; BitmapFactory treats values of 1 or less as 1.
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > reqHeight || width > reqWidth) {
	
			int heightscale = Math.round((float) height / (float) reqHeight);
			int widthscale = Math.round((float) width / (float) reqWidth);
			inSampleSize = (heightscale < widthscale) ? heightscale : widthscale;
		}
		return inSampleSize;
	}
	
	/**
	 * 页面转图片
	 * @param v
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View v){
		// Measuring with UNSPECIFIED lets the view take its wanted size, which need not be
		// attached to a window; layout then places it at the origin so the drawing cache has that
		// size.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		return v.getDrawingCache();		
	}
	
	/**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		boolean flag = false;
		// Returns false for null or empty paths, directories, missing files or a failed delete;
		// true only when an existing regular file is removed.
		if ((filePath == null) || (filePath.length() == 0)){
			return flag;
		}
		File fileDel = new File(filePath);
		try {
			if (fileDel.isFile() && fileDel.exists()) {
				if (fileDel.delete()) {
					flag = true;
				}
			}
		} catch (Exception ex) {
		}								
		return flag;
	}
	
	/**
	 * 判断目录是否存在或者不为空
	 * @param dirPath
	 * @param ext 指定后缀类型
	 * @return
	 */
	public static boolean dirIsExistOrNotEmpty(String dirPath,String ext){
		boolean isok = false;		
		
		try {
			// True only if the path exists and lists at least one entry, or with a non-empty ext,
			// one entry whose absolute path ends with ext. For a plain file listFiles returns
			// null, the resulting exception is swallowed and the answer is false.
			File f = new File(dirPath);
			if(f.exists()){
				File[] fs = f.listFiles();
				if(fs.length==0){
					//目录是空的
					isok = false;
				}else{
					//目录不是空的
					for(int i=0;i<fs.length;i++){						
						if(TextUtils.isEmpty(ext) || fs[i].getAbsolutePath().endsWith(ext)){
							//如果不指定后缀类型或者指定了后缀类型，并且找到了指定后缀类型的文件则退出循环
							isok = true;
							break;
						}											
					}					
				}
			}else{
				//目录不存在
				isok = false;
			}
		} catch (Exception e) {
		}
				
		return isok;
	}
	
	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean fileIsExists(String filePath) {
		boolean flag = false;
		try {
			// True for existing directories as well as files; any exception, such as a null path,
			// yields false.
			File f=new File(filePath);
			if(f.exists()){
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
	public static String getBasetoken(){
		// Falls back to "android" when Tool.julongBaseTokenEncrypt or MyApplication.getPhoneId
		// throws.
		String basetoken = "android";
		try {
			basetoken = Tool.julongBaseTokenEncrypt(MyApplication.getPhoneId());
		} catch (Exception e) {
		}
		return basetoken;
	}
	
	/**
	 * 获取缩放图
	 * @param path
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	public static Bitmap getCompressBitmap(String path,int viewWidth,int viewHeight){
		Bitmap sampleBitmap =null;
		BitmapFactory.Options options;		
		
		try {
			
			//根据读取出来的角度进行相应的旋转
			int angle = 0;
		
			//读取图片中相机方向信息
		    ExifInterface ei = new ExifInterface(path);
		    // Only the three pure rotation orientations are handled; mirrored or unknown values
		    // leave the angle at 0 and the image unrotated. A missing or unreadable file makes
		    // ExifInterface throw IOException, and the method returns null.
		    int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_UNDEFINED);
		    switch (ori) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                angle = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	angle =180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	angle =270;
	                break;
	            default:
	            	angle =0;
	                break;
	        }
			
			options = new BitmapFactory.Options();
					
			// First pass reads only outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			
			// Note the order: viewHeight is passed as reqWidth and viewWidth as reqHeight. With
			// saveCompressBitmp's call (800, 480), reqWidth is 480 and reqHeight is 800.
			options.inSampleSize = calculateInSampleSize(options, viewHeight, viewWidth);
	
			options.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving memory for the
			// decoded bitmap.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
	
			// After this decode, options.outWidth and outHeight describe the sampled bitmap, which
			// the rotation step below depends on.
			bitmap = decodeWithRetry(path, options);
			
			//在此对读取的图片进行旋转			
			if(angle>0){
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();		
				matrix.setRotate(angle);
				boolean loop = true;
			    while(loop){
					try {
						// outWidth and outHeight now hold the size of the sampled decode, so the
						// rotation covers the whole decoded bitmap. The old bitmap is recycled
						// when a new one was created, or when it is decoded again at a smaller
						// size after running out of memory.
						Bitmap rsBp = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
						if(rsBp!=null){
							bitmap.recycle();
							bitmap = rsBp;
						}
						loop = false;
					} catch (OutOfMemoryError e) {
						options.inSampleSize++;
						bitmap.recycle();
						bitmap = decodeWithRetry(path, options);
						loop = true;							
					}
			    }	    
			}
			
			sampleBitmap = bitmap;		
		}catch(IOException iex){
			iex.printStackTrace();
		}		
			
		return sampleBitmap;
	}
	public static String getDisplaySmallImageUrl(String url){
		if(!(url.contains("_120") || url.contains("_160") || url.contains("_200") || url.contains("_700"))){
			url += "_200";
		}
		
		return url;
	}
	
	/**
	 * 过滤字符串中的空格及换行符
	 * @param str
	 * @return
	 */
	public static String getEffectiveStr(String str){
		// Removes only plain spaces and "\n"; tabs and "\r" stay. Null gives "".
		if(str==null){
			return "";
		}else{
			str = str.replace(" ", "");
			str = str.replace("\n", "");
			return str;
		}
	}
	
	public static String getExternDir(Context context,int type){
		String rst = "";
		try {			
			// Type 0 gives the shared "study" folder, and any other type gives the user's
			// subfolder, created with its parents. A .nomedia file is added
			// so media scanners skip the folder.
			if(type==0){
				rst=Environment.getExternalStorageDirectory()+"/study";
			}else{
				//文件存放格式："外部存储路径/study/userCode"
				String usercode = PreferencesUtils.getSharePreStr(context, "account_username");
				// If the preference is empty the path ends in "/study/", the same folder as type 0
				// with a trailing slash.
				rst=Environment.getExternalStorageDirectory()+"/study/"+usercode;
			}
			
			//如果不存在，则创建文件夹
			File f=new File(rst);
			if(!f.exists()){				
				f.mkdirs();
			}
			
			String nomediafilename= f.getAbsolutePath()+"/.nomedia";		
			f=new File(nomediafilename);
			if(f.exists()==false){				
				try {
					f.createNewFile();
				} catch (Exception e) {
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including mkdirs problems surfacing as exceptions, yields "" rather
			// than a half-built path.
			rst = "";			
		}
		return rst;
	}
	
	/**
	 * 获取相机图片保存的目录
	 * @return
	 */
	public static String getImageDir(){
		String savePath = "";
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);						
		// When DeviceUtils.isZte() is true and the public DCIM folder is absent, the path is
		// rewritten from "/sdcard/" to "/sdcard-ext/"; every other case uses the standard DCIM
		// folder.
		if(DeviceUtils.isZte()){
			//中兴照片保存在 /mnt/sdcard/,不过在 /mnt/sdcard-ext/下面还有一个目录，其实应该是外部sd卡
			if(dcim.exists()){
				savePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera/Study_Images/";
			}else{
				String path = dcim.getPath();
				path = path.replace("/sdcard/", "/sdcard-ext/");
				savePath= path+"/Camera/Study_Images/";					
			}
		}else{
			savePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera/Study_Images/";
			
		}
		
		// The folder is created on demand; the mkdirs result is not checked, so the returned path
		// may still not exist.
		File f = new File(savePath);
		if(!f.exists()){
			f.mkdirs();
		}
		
		return savePath;
	}
	
	/**
	 * 解析json中的参数，返回Map
	 * @param json
	 * @return
	 */
	public static Map<String,String> getMapForJson(String json){
	    Map<String, String> map=null;
		try {
	        // Invalid JSON, including null, is caught and returns null. Each value is stored by
	        // its toString and then parsed again recursively; values that are not JSON objects
	        // fail that parse and add nothing.
	        JSONObject jsonObject = new JSONObject(json);
	        Iterator<?> iterator = jsonObject.keys();
	        String key = null;  
	        String value = null;  
	        map = new HashMap<String, String>();
	        
	        while (iterator.hasNext()) {  
	            key = (String) iterator.next();  
	            Object o = jsonObject.get(key);
	            
	            value = o.toString(); 
	            map.put(key, value);
	            
	            //判断是否是json,可能是json的话，在此进行解析
	            Map<String, String> mapTemp = getMapForJson(value);
	            if(mapTemp!=null){
	            	map.putAll(mapTemp);
	            }
	        }
	      
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}  

		return map;
	}
	
	/**
	 * 获取缩放图,以最小的宽为标准
	 * @param path
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	public static Bitmap getMinwidthCompressBitmap(String path,int viewWidth,int viewHeight){
		Bitmap sampleBitmap =null;
		BitmapFactory.Options options;		
		
		try {
			
			//根据读取出来的角度进行相应的旋转
			int angle = 0;
		
			//读取图片中相机方向信息
		    ExifInterface ei = new ExifInterface(path);
		    int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_UNDEFINED);
		    switch (ori) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                angle = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	angle =180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	angle =270;
	                break;
	            default:
	            	angle =0;
	                break;
	        }
			
			options = new BitmapFactory.Options();
					
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			
			Bitmap rsBp=null;
        	
        	// 缩放图片的尺寸
        	int height = options.outHeight;
    		int width = options.outWidth;
    		
    		// wd is the width that keeps the image's aspect ratio when its height equals
    		// viewWidth, raised to at least viewHeight. Example: a 2000x3000 image with viewWidth
    		// 800 and viewHeight 480 gives round(800*2000/3000)=533, which stays 533. An image
    		// larger than wd wide or viewWidth high is sampled down; otherwise it is scaled up in
    		// memory.
    		int wd = Math.round((float)viewWidth*(float)width/(float)height);    		
    		wd = (wd<viewHeight?viewHeight:wd);    		
        	
        	//将图片按照宽度
    		if(width>wd || height>viewWidth){
            	//如果源图片的宽或高大于设置的宽高      	
	    		int heightscale = Math.round((float) height / (float) viewWidth);
	    		int widthscale = Math.round((float) width / (float) wd);
	    		
	    		// Continuing the example, heightscale is round(3000/800)=4 and widthscale
	    		// round(2000/533)=4, so inSampleSize is 4.
	    		options.inSampleSize = (heightscale < widthscale) ? heightscale : widthscale;	    	
            	options.inJustDecodeBounds = false;
        		options.inPreferredConfig = Bitmap.Config.RGB_565;
        		
        	
        		bitmap = decodeWithRetry(path, options);
    		}else{
    			// Small images are stretched to wd by viewWidth. The scale factors are independent
    			// per axis, so scaleX and scaleY can differ when wd was raised to viewHeight.
    			float scaleX = 0.0f;
        		float scaleY = 0.0f;
        		scaleY = (float)viewWidth/height;
        		scaleX = (float)wd/width;
        		try {
        			// 创建操作图片用的matrix对象
        			Matrix matrix = new Matrix();
        			//把图片按照计算后比例缩放       		   
        			matrix.postScale(scaleX ,scaleY);        		
        			bitmap = BitmapFactory.decodeFile(path);  //加载图片
        			// This branch returns at once, so EXIF rotation is never applied to upscaled
        			// images; any exception, including a null full decode, returns null.
        			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  //设置缩放比例
        		} catch (Exception e) {
        			return null;
        		}
    		}
    		
			
			//在此对读取的图片进行旋转			
			if(angle>0){
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();				
				// 设置图片的旋转角度
				matrix.setRotate(angle);	
				boolean loop = true;
			    while(loop){
					try {
						// Same rotation loop as getCompressBitmap: an OutOfMemoryError raises
						// inSampleSize by one, decodes again and retries the rotation.
						rsBp = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
						if(rsBp!=null){
							bitmap.recycle();
							bitmap = rsBp;
						}
						loop = false;
					} catch (OutOfMemoryError e) {
						options.inSampleSize++;
						bitmap.recycle();
						bitmap = decodeWithRetry(path, options);
						loop = true;							
					}
			    }
			}
			
			sampleBitmap = bitmap;		
		}catch(IOException iex){
			iex.printStackTrace();
		}		
			
		return sampleBitmap;
	}
	public static String getPhoneId(Context context){
		StringBuilder sb = new StringBuilder();
		
		// A stored PHONE_ID is reused, so after the first success the same id is returned on every
		// later call.
		String phoneId = PreferencesUtils.getSharePreStr(context, "PHONE_ID");
		if(phoneId.length()>0){
			sb.append(phoneId);
			return sb.toString();
		}
		//获取手机唯一号
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Fallback order: telephony device id, then Wi-Fi MAC address, then SIM serial, then a
		// random UUID. The first non-empty value found is stored under PHONE_ID.
		String temp = tm.getDeviceId();
		if(temp==null || temp.length()==0){
			//获取WiFi的MAC地址
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			temp = mWifiInfo.getMacAddress();			
			if(temp==null || temp.length()==0){				
				temp = tm.getSimSerialNumber();
				if(temp==null || temp.length()==0){
					// The UUID has its dashes removed, giving 32 hex characters.
					sb.append(UUID.randomUUID().toString().replace("-", ""));	
					PreferencesUtils.putSharePre(context, "PHONE_ID", sb.toString());
					phoneId = sb.toString();
				}else{				
					sb.append(temp);
					PreferencesUtils.putSharePre(context, "PHONE_ID", sb.toString());
					phoneId = sb.toString();
				}
			}else{			
				sb.append(temp);
				PreferencesUtils.putSharePre(context, "PHONE_ID", sb.toString());
				phoneId = sb.toString();
			}			
		}else{	
			sb.append(temp);
			PreferencesUtils.putSharePre(context, "PHONE_ID", sb.toString());
			phoneId = sb.toString();
		}
		return phoneId;
	}

	/**
	 * 根据文件路径创建文件
	 * @param baseDir 当前活动的目录
	 * @param absFileName 文件名称，可以带目录（如 testdir/11.jpg）
	 * @return
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Backslashes become "/" so both separators split into path segments. All but the last
		// segment become directories created under baseDir. Example: baseDir "/x" and "a/b/c.jpg"
		// create "/x/a/b" and return "/x/a/b/c.jpg"; the file itself is not created.
		absFileName=absFileName.replace("\\", "/");
        String[] dirs=absFileName.split("/");
        File ret=new File(baseDir);
        String substr;
        if(dirs.length>1){
	        for (int i = 0; i <dirs.length-1 ; i++) {
	            substr=dirs[i];
	            ret=new File(ret,substr);         
	        
	        } 
	        if(!ret.exists())ret.mkdirs();
	        substr=dirs[dirs.length-1];
	        ret=new File(ret,substr);
        }else{
        	ret=new File(ret,absFileName);
        }
        return ret;
    }
	
	/**
	 * 获取显示的图片
	 * @param urlThumPath
	 * @param urlThumPng
	 * @return
	 */
	public static Bitmap getShowBitmap(String urlThumPath,String urlThumPng){
		Bitmap bm = null;
		
		try {
			// urlThumPng is expected as "prefix,data"; only the part after the first comma is
			// decoded. A missing comma or failed decode falls back to fetching urlThumPath +
			// "_120".
			String temp = urlThumPng.split(",")[1];
			bm = Tools.stringtoBitmap(temp);			
		} catch (Exception e) {
		}
		if(bm==null){
			try {
				// The fetched bytes go through bytesEncoding and straight back through
				// stringtoBitmap, the same round trip bitmaptoString uses. Any failure leaves
				// null.
				bm=Tools.stringtoBitmap(Tools.bytesEncoding(
						ImageTools.getImage(urlThumPath+"_120")));
			} catch (Exception e) {
			}						
		}		
		
		return bm;
	}
	
	public static String getSmallImageUrl(String url){
		if(!(url.contains("_120") || url.contains("_160") || url.contains("_200") || url.contains("_700"))){
			url += "_700x";
		}
		
		return url;
	}
	/**
	 * 根据传入的参数名称获取url中该参数的值
	 * @param url
	 * @param name
	 * @return
	 */
	public static String getValueByName(String url,String name){
		String rs = "";
		
		// Without "?", indexOf gives -1, so the whole url is parsed as the query. The first
		// parameter whose text contains name wins, and "name=" is stripped from it. Example:
		// "a?id=5&k=9" with "k" gives "9"; a missing name gives "".
		url = url.substring(url.indexOf("?")+1);
		String pams[] = url.split("&");
		for(String temp:pams){
			if(temp.contains(name)){
				rs = temp.replace(name+"=", "");
				break;
			}
		}
		return rs;
	}
	
	/**
	 * 获取相机视频保存的目录
	 * @return
	 */
	public static String getVideoDir(){
		String savePath = "";
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);						
		// Same directory choice as getImageDir, but under "Study_Videos".
		if(DeviceUtils.isZte()){
			//中兴照片保存在 /mnt/sdcard/,不过在 /mnt/sdcard-ext/下面还有一个目录，其实应该是外部sd卡
			if(dcim.exists()){
				savePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera/Study_Videos/";
			}else{
				String path = dcim.getPath();
				path = path.replace("/sdcard/", "/sdcard-ext/");
				savePath= path+"/Camera/Study_Videos/";					
			}
		}else{
			savePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera/Study_Videos/";
		}
		
		File f = new File(savePath);
		if(!f.exists()){
			f.mkdirs();
		}
		
		return savePath;
	}
	
	/**
	 * 网络拦截
	 * @param context
	 * @param ap
	 * @return
	 */
	public static boolean interceptPlay(Context context,AudioPlayer ap){		
		// Playback is blocked only when the player reports isNeedDeal and the device is either off
		// Wi-Fi or Constants.isCampusNet is false; a blocked call also shows a toast and returns
		// true.
		boolean bool= (((!NetworkControl.isWifi(context)) || !Constants.isCampusNet) && ap.isNeedDeal());
		if(bool){
			Toast.makeText(context, "当前网络无法播放该资源", Toast.LENGTH_SHORT).show();
		}
		return bool;
	}
	
	public static boolean interceptPlay(Context context,AudioPlayer2 ap){		
		// Same rule as the AudioPlayer overload, for AudioPlayer2.
		boolean bool= (((!NetworkControl.isWifi(context)) || !Constants.isCampusNet) && ap.isNeedDeal());
		if(bool){
			Toast.makeText(context, "当前网络无法播放该资源", Toast.LENGTH_SHORT).show();
		}
		return bool;
	}
	
	/**
	 * 判断是否是管理员登录
	 * @param context
	 * @return
	 */
	public static boolean isAgent(Context context){
		boolean isAgent = false; 
		
		String usertype = PreferencesUtils.getSharePreStr(context, "usertype");
		
		// Compares the stored usertype against "100" exactly; a missing or different value gives
		// false.
		isAgent = "100".equals(usertype);
		
		return isAgent;
	}
	
	public static <T> boolean isListEquals(List<T> list1,List<T> list2){
		boolean rst = false;
		// Null on either side gives false; two empty lists give true. Elements are compared in
		// order with list1's equals, so a null element in list1 throws.
		if(list1==null || list2==null){
			return rst;
		}
		if(list1.size()==list2.size()){
			rst = true;
		}else{
			return rst;
		}
		for(int i=0;i<list1.size();i++){
			if(!(list1.get(i).equals(list2.get(i)))){
				return false;
			}
		}										
		return rst;
	}
	
	/**
	 * 看传入的StudyMessage在list中是否有相同id的StudyMessage
	 * @param list
	 * @param sm
	 * @return
	 */
	public static boolean isMessageInList(List<StudyMessage> list,StudyMessage sm){
		boolean rst = false;
		
		// A null message counts as already present, so the method returns true for it. Matching is
		// by getId().equals, which requires non-null ids in the list.
		if(sm==null){
			return true;
		}
		
		if(list==null || list.size()==0){
			return rst;
		}
		
		for(StudyMessage temp:list){
			if(temp.getId().equals(sm.getId())){
				return true;
			}
		}
		
		return rst;
	}
	
	/**
	 * 判断是否是自己品牌的蓝牙设备
	 * @param name
	 * @param mac
	 * @param scanData
	 */
	public static boolean isOurBLEDevice(String name,String mac,String scanData){
		// Colons are removed from mac before matching, e.g. "AA:BB" becomes "AABB". The name must
		// equal the constant exactly and scanData must contain the fixed prefix followed by that
		// mac.
		mac = mac.replace(":", "");
		return "JLA10000".equals(name) && scanData.contains("10000000"+mac);
	}
	
	public static boolean isPwdFormatRight(String pwd){
		// Delegates to PATTERN; matches() requires the whole string to fit, not just a part of it.
		return PATTERN.matcher(pwd).matches();
	}
	
	/**
	 * 消息列表页面用户显示消息数目
	 * @param context
	 * @return
	 */
	public static boolean isShowCount(Context context){
		boolean rst = false;
		
		String usertype = PreferencesUtils.getSharePreStr(context, "usertype");
		// True only for usertype "30", "40", "60" or "100"; any other or missing value gives
		// false.
		if("30".equals(usertype) || "40".equals(usertype) 
				|| "60".equals(usertype) || "100".equals(usertype)){
			//这些用户类型显示聊天消息数目
			rst = true;
		}
		
		return rst;
	}
	
	public static boolean isTopActivity(Context context){
		boolean isTopActivity = true;
		
		// A non-Activity context, or a task list that is null or not of size one, counts as being
		// on top. Otherwise the activity's class name is compared, ignoring case, with the top
		// activity of the first running task.
		if(context instanceof Activity){
			String shortClassName = ((Activity)context).getClass().getName();
			ActivityManager activityManager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			if(runningTaskInfos!=null && runningTaskInfos.size()==1){				
		        if(!shortClassName.equalsIgnoreCase(runningTaskInfos.get(0).topActivity.getClassName())){
		        	isTopActivity = false;
		        }
			}
		}
		
		return isTopActivity;		
	}
	
	/**
	 * url中替换数据
	 * @param url
	 * @param name
	 * @param value
	 * @return
	 */
	public static String replaceUrlData(String url,String name,String value){
		// An empty url or empty value returns the url unchanged, as does a url without "name=".
		// Only the first occurrence is replaced, up to the next "&". Example:
		// "p?basetoken=old&y=2" with "new" gives "p?basetoken=new&y=2".
		if(url.length()>0 && value.length()>0){
			//开始替换
			int start = url.indexOf(name+"=");
			if(start!=-1){
				StringBuilder sb = new StringBuilder();
				sb.append(url.substring(0,start)).append(name+"=").append(value);
				int end = url.indexOf("&", start);
				if(end!=-1){
					sb.append(url.substring(end));
				}
				url = sb.toString();
			}
		}
		
		return url;
	}
	
	/**
	 * 四舍五入保留指定位数的小数点
	 * @param v 被操作的值
	 * @param scale 保留的小数点位数
	 * @return
	 */
	public static double round(double v, int scale) {
        if (scale < 0) {
               throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Double.toString keeps the shortest decimal form, so round(2.345, 2) works
        // on "2.345" and gives 2.35 with HALF_UP. new BigDecimal(2.345) would start from
        // 2.34499... and give 2.34. Dividing by 1 only applies the scale.
        BigDecimal b1 = new BigDecimal(Double.toString(v));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
	
	/**
	 * 缩放并保存图片
	 * @param context
	 * @param path
	 */
	public static String saveCompressBitmp(Context context,String path){
		String rst = "";
		String filename="";
		String dir="";		
		
		//判断sdcard是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//文件存放格式："外部存储路径/study/userCode/dangerous/"
			dir = Tools.getExternDir(context,1)+"/dangerous/";
				
		}else{
			//文件存放格式："缓存目录/study/userCode/dangerous/"
			String userCode = PreferencesUtils.getSharePreStr(context, "account_username");
			// Without mounted external storage the file goes under the app cache dir, in the same
			// study/userCode/dangerous layout.
			dir = context.getCacheDir()+"/study/"+userCode+"/dangerous/";
		}
		
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
		
		// File names have one-second resolution, and "hh" in this format is the 12-hour hour.
		String timeStamp = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)).toString();
		filename = timeStamp+".jpg";
		f = new File(dir,filename);
		FileOutputStream fos = null;	
		
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			// Decodes at about 800x480 through getCompressBitmap, then writes JPEG at quality 50.
			// A null bitmap returns "" after closing the stream, leaving the empty file created
			// above.
			Bitmap bitmap = getCompressBitmap(path, 800, 480);
			if(bitmap==null){
				fos.close();
				return rst;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50,fos);
			fos.flush();
			fos.close();
			rst = f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		// Returns "" on FileNotFoundException or IOException, and the absolute path of the written
		// file on success.
		return rst;
	}
	
	public static void showDeleteFriendDialog(Context context,StudyRouster sr){
		 // The confirm button starts DelRousterAsyn with the roster entry and the context; cancel
		 // only dismisses.
		 new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("确定要将 "+sr.getNickName()+" 删除好友?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						new DelRousterAsyn(sr , context).execute("");
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}
	
	/**
	 * 提示设备离线
	 * @param context
	 */
	public static void showDeviceOfflineDialog(Context context){
		// Uses the status text in quotes when CampusApplication.DEVICE_STATUS_DESC is set, or a
		// generic message otherwise.
		String descStr = CampusApplication.DEVICE_STATUS_DESC;
		String msg = "";
		if(TextUtils.isEmpty(descStr)){
			msg = "设备异常，无法操作";
		}else{
			msg = "\""+descStr+"\"，无法操作";
		}
		new com.campus.view.dialog.AlertDialog(context).builder().setTitle("提示").setMsg(msg)
		.setPositiveButton("确定",null).show();
	}
	
	/**
	 * Static so that repeated calls can find a dialog that is still showing. It keeps a reference
	 * to the Context that built it.
	 */
	static AlertDialog loginOutDialog = null;
	public static void showLoginOutDialog(final Context context,
			String title, String msg) {			
		if(msg==null||msg.length()==0){
			msg="用户异常，请重新登录";
		}
		if(title==null||title.length()==0){
			title="错误提示";
		}
		
		// While a dialog is visible, only its title and message are updated, so one dialog is
		// shown at a time.
		if(loginOutDialog!=null && loginOutDialog.isShowing()){
			//防止弹出多个提示
			loginOutDialog.setTitle(title);
			loginOutDialog.setMessage(msg);
		}else{
			loginOutDialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(context.getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Utils.quitApk(context);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// The dialog is not cancelable and consumes the search key; the only
							// way out is the exit button, which calls Utils.quitApk.
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							} else {
								return false;
							}
						}
					}).setCancelable(false).create();
			loginOutDialog.show();
		}
	}
	
	public static void showTipDialog(Context context, String msg) {
		// Plain informational dialog with a single button that only dismisses.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	/**
	 * 提示弹窗
	 * @param context
	 * @param msg
	 */
	public static void showTipDialog(final Context context,String msg,final com.campus.view.dialog.AlertDialog.AlertDialogListener listener){
		// The confirm button calls listener.onConfirm when a listener is given; the cancel button
		// has no handler.
		new com.campus.view.dialog.AlertDialog(context).builderGolable().setTitle("提示").setMsg(msg)
		.setPositiveButton("查看",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onConfirm();
				}
			}
		}).setNegativeButton("取消",null).show();
	}
	
	public static byte[] stringDecoding(String string){
		// Inverse of bytesEncoding: ISO-8859-1 turns each char back into one byte.
		string = Tool.julongXMPPDecoding(string);
		// 将string转换成字节数组
		byte[] byteArray=null;
		byteArray=string.getBytes(StandardCharsets.ISO_8859_1);
		return byteArray;
	}
	
	public static Bitmap stringtoBitmap(String String){		
		// 将String转换成Bitmap
		Bitmap bitmap=null;
		try {
			// Any failure, including a null string or undecodable bytes, is printed and leaves
			// null.
			byte[] byteArray=stringDecoding(String);
			bitmap=BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
		}catch(Exception e){e.printStackTrace();}
		return bitmap;
	}
	/**
	 * 在页面上以Toast的形式显示提示
	 * @param context
	 * @param data data为null，msg不为空是显示msg的内容
	 * @param msg 添加传过来的data的text属性值
	 * @param type data为null是时，msg是否直接显示不去判断context当前活动是否是前台活动
	 * type为0时不再是前台页面时，屏蔽消息，为其他值时都不屏蔽
	 */
	public static void toast(final Context context,Object data,String msg,int type){
		try{
			// A null context returns silently. Any exception in the body is printed, never thrown.
			if(context==null){
				return;
			}
			//是否是前台活动
			boolean isShow = true;
			// Only type 0 checks isTopActivity, so a background screen's message is dropped; any
			// other type always shows.
			if(type==0){
				isShow = isTopActivity(context);
			}else{
				isShow = true;
			}
			if(isShow){
				if(data==null){
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					//取得BaseData对象中的text值
					try{
						String temp = "";
						// A BaseData whose isShow is false suppresses the toast entirely, even if
						// msg is set.
						if(data instanceof BaseData){
							BaseData baseJson = (BaseData)data;
							if(baseJson.isShow()){
								temp = baseJson.getText();
							}else{
								return;
							}								
						}else{
							// Data that is not BaseData is cast to String. A failed cast is
							// swallowed, and msg is kept.
							temp = (String)data;
						}
						// An empty text falls back to msg. For example, a BaseData with text ""
						// and msg "Saved" shows "Saved".
						msg = (temp.length()==0?msg:temp);
					}catch(Exception e){}
					
					
					// Off the main thread with an Activity, the toast is posted with
					// runOnUiThread; in every other case it is shown directly on the calling
					// thread.
					if(Looper.myLooper()!=Looper.getMainLooper() && context instanceof Activity){
						//当前非主线程
						final String msg2 = msg;
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();								
							}
						});
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}								
				}
			}			
		}catch (Exception e){
			e.printStackTrace();
		}		
	}
	public static boolean upZipFile(String zipFilePath, String path, final ZipCallBack callback) {
		boolean isSuccess = false;
		ZipFile zipFile = null;
		try {
			// An unopenable archive returns false at once. Each later failure also returns false
			// right away, leaving the entries extracted so far on disk. callback.onZipCommplete
			// runs only after every entry is written and the archive is closed.
			zipFile = new ZipFile(zipFilePath);
		} catch (IOException e) {
			e.printStackTrace();
			return isSuccess;
		}

		Enumeration<?> enumeration = zipFile.entries();
		ZipEntry zipEntry = null;

		while (enumeration.hasMoreElements()) {
			zipEntry = (ZipEntry) enumeration.nextElement();
			if (zipEntry.isDirectory()) {
				// 获取部件的文件夹名
				String dirstr = path + "/" + zipEntry.getName();
				dirstr.trim();

				File dirFile = new File(dirstr);
				// A directory entry whose resolved path falls outside path ends extraction with
				// false.
				if (!isInsideDir(path, dirFile)) {
					return isSuccess;
				}
				// 跳过_MACOSX目录
				if(!dirFile.getAbsolutePath().endsWith("_MACOSX")) {
					// mkdir creates a single level, so it relies on the parent already existing;
					// entries ending in "_MACOSX" are skipped.
					dirFile.mkdir();
				}

				continue;
			}
			// File entries are checked the same way, after backslashes are turned into "/" to
			// match how getRealFileName splits the name.
			if (!isInsideDir(path, new File(path, zipEntry.getName().replace("\\", "/")))) {
				return isSuccess;
			}
			// Creates missing parent folders for names like "dir/a.txt" and returns the target
			// File.
			File file = getRealFileName(path, zipEntry.getName());

			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(file));
			} catch (FileNotFoundException e1) {
				return isSuccess;
			}

			InputStream is = null;
			try {
				is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
			} catch (IOException e1) {
				return isSuccess;
			}

			int readLen = 0;
			byte[] buf1 = new byte[1024];

			try {
				// Copies in 1024-byte chunks until read returns -1.
				while ((readLen = is.read(buf1, 0, 1024)) != -1) {
					os.write(buf1, 0, readLen);
				}
			} catch (IOException e) {
				return isSuccess;
			}

			try {
				is.close();
				os.close();
			} catch (IOException e) {
				return isSuccess;
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			return isSuccess;
		}

		callback.onZipCommplete();
		isSuccess = true;
		return isSuccess;
	}

	public static String uploadFile(Context context, String srcPath,int format) {
		String rs = null;
		// Empty paths and paths starting with "http" (already remote) return null without
		// uploading.
		if ((srcPath.length() <= 0) || ("http".equals(srcPath.substring(0, 4)))) {
			return rs;
		}
		try {
			// Parameters are the user code, image format, platform, token and basetoken;
			// OKGoUtil.dealRequest applies them to the request.
			Map<String,String> params = new HashMap<>();
			params.put("userCode",PreferencesUtils.getSharePreStr(context, "account_username"));
			params.put("imgFormat",format+"");
			params.put("system","android");
			params.put("token",PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.put("basetoken",getBasetoken());

			BodyRequest postRequest = OkGo.post(Constants.RES_HOST+"swfupload/publicUploadFile.do");

			OKGoUtil okGoUtil = new OKGoUtil();
			okGoUtil.dealRequest(params,postRequest);

			postRequest.tag(context);

			// execute() runs the request synchronously, so the caller's thread waits for the
			// response, and on Android this must not be the main thread.
			String data = postRequest.params("upfile",new File(srcPath)).execute().body().string();

			if(data != null && data.length() != 0){
				JSONObject jresponse = new JSONObject(data);
				String state = PreferencesUtils.isNull(jresponse, "state");
				// Success means a "state" field equal to "SUCCESS"; the result is rmsIP followed
				// directly by rmsPath. Anything else, including exceptions, gives null.
				if ((state != null) && ("SUCCESS".equals(state))) {
					rs = PreferencesUtils.isNull(jresponse, "rmsIP")
							+ PreferencesUtils.isNull(jresponse, "rmsPath");					
				}
			}

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Called once by upZipFile, only after the whole archive was extracted and closed.
	 */
	public interface ZipCallBack {
		public void onZipCommplete();
	}

	/**
	 * Each OutOfMemoryError raises inSampleSize by one and decodes again, until a decode fits in
	 * memory. BitmapFactory rounds the sample size down to a power of two, so some retries decode
	 * at the same size. The caller's options are changed in place, which the rotation code relies
	 * on.
	 */
	private static Bitmap decodeWithRetry(String path, BitmapFactory.Options options){
		while(true){
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				options.inSampleSize++;
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps "/out2/x" from passing for base "/out". An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, File target) {
		try {
			String base = new File(baseDir, "").getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(base) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns "" for an empty path, a null response, invalid JSON or "ret" not equal to "true";
	 * otherwise returns the "url" field.
	 */
	public static String uploadImage(Context context,String path){
		String data = "";
		if(path.length()==0){
			return data;
		}
		String rs = "";
		HttpBase httpBase = new HttpBase(context);
		rs = httpBase.uploadFile(path, StudyApplication.UPLOAD_FILE_STRING);		
		if(rs!=null){			
			try {
				JSONObject jr= new JSONObject(rs);
				String iserror = PreferencesUtils.isNull(jr, "ret");
				if(iserror!=null && "true".equals(iserror)){
					data = PreferencesUtils.isNull(jr, "url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			
		}
		return data;		
	}
	
	/**
	 * Same response handling as the path-only overload, but uploads the given bytes; null or empty
	 * bytes return "".
	 */
	public static String uploadImage(Context context,String path,byte[] b){
		String data = "";
		if(path.length()==0 || b==null || b.length==0){
			return data;
		}
		String rs = "";
		HttpBase httpBase = new HttpBase(context);
		rs = httpBase.uploadFile(path, b, StudyApplication.UPLOAD_FILE_STRING);		
		if(rs!=null){			
			try {
				JSONObject jr= new JSONObject(rs);
				String iserror = PreferencesUtils.isNull(jr, "ret");
				if(iserror!=null && "true".equals(iserror)){
					data = PreferencesUtils.isNull(jr, "url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			
		}
		return data;		
	}
	/**
	 * Here usercode comes from the USER_CODE preference, unlike uploadFile, which uses
	 * account_username.
	 */
	public static String uploadImageRes(Context context,String path,String key,String uuid){
		String data = "";
		if(path.length()==0 || key ==null || key.length()==0){
			return data;
		}
		String rs = "";
		OKGoUtil okGoUtil = new OKGoUtil();
		Map<String ,String> params = new HashMap<>();
		params.put("usercode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
		params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
		params.put("basetoken", getBasetoken());

		String url = Constants.RES_HOST+ "/swfupload/uploadApp.do";
		rs = okGoUtil.uploadFile(url,params,context,
				path,key,uuid);
		if(rs!=null){
			try {
				JSONObject jr= new JSONObject(rs);
				String iserror = PreferencesUtils.isNull(jr, "ret");
				if(iserror!=null && "true".equals(iserror)){
					//上传成功
					data = PreferencesUtils.isNull(jr, "data");

					// On success "data" is itself JSON text holding "filepath". If that inner
					// parse fails, the JSONException is caught and data keeps the raw "data"
					// string.
					JSONObject json2 = new JSONObject(data);
					data = PreferencesUtils.isNull(json2, "filepath");
				}else{
					data = "";//上传图片失败
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return data;
	}
}
