/*
 * Stores and reads single values in the private shared-preferences file named "study", and shows
 * short toast messages. Each put opens its own editor and commits it before returning. The getters
 * fall back to 0, 0, "" or false when a key is absent, so a stored default cannot be told apart
 * from a missing key.
 */
package com.campus.conmon;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class PreferencesUtils {
	
	  //-----------方法封装部分
		public static void putSharePre(Context context, String Key, int data){
			// Every overload writes through the same "study" file, so a key written as one type
			// and read back as another type can throw ClassCastException.
			context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).edit().putInt(Key, data).commit();
		}
		public static void putSharePre(Context context, String Key, long data){
			context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).edit().putLong(Key, data).commit();
		}
		public static void putSharePre(Context context,String Key, String data){
			context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).edit().putString(Key, data).commit();
		}
		/**
		 * The Boolean is unboxed for putBoolean, so callers must not pass null.
		 */
		public static void putSharePre(Context context,String Key, Boolean data){
			context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).edit().putBoolean(Key, data).commit();
	    }
		
		public static int getSharePreInt(Context context, String Key){
			return context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).getInt(Key, 0);
		}
		public static long getSharePreLong(Context context, String Key){
			return context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).getLong(Key, 0);
		}
		public static String getSharePreStr(Context context, String Key){
			return context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).getString(Key, "");
		}
		
		public static boolean getSharePreBoolean(Context context, String Key){
			return context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).getBoolean(Key, false);
		}
		
		/**
		 * Removes every key in the "study" file, not just one key, and ignores any failure without
		 * reporting it.
		 */
		public static void clearSharePre(Context context){
		    try{
				context.getSharedPreferences("study", android.content.Context.MODE_PRIVATE).edit().clear().commit();
			}catch(Exception e){}
		}

		public static void showMsg(Context context, String msg){
			Toast toast = new Toast(context);
			toast = Toast.makeText(context, msg, 300);
			// Only horizontal centring is requested, with no offsets.
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		public static void showMsgTop(Context context, String msg){
			Toast toast = new Toast(context);
			toast = Toast.makeText(context, msg, 300);
			// Pins the toast to the top edge, offset 100 pixels downward.
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
		}
	  
	  
}
