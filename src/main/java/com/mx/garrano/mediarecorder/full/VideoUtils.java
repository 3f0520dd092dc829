/*
 * Picks a camera preview size by width from the shared static list, which callers must assign
 * before calling; the list is sorted in place, so the returned index refers to its new descending
 * order.
 */
package com.mx.garrano.mediarecorder.full;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoUtils {

	public static List<Camera.Size> prviewSizeList ;
	
	  /**
     * 按宽度降序排列预览尺寸后，返回第一个宽度不大于传入值的尺寸下标，没有则返回0
     */
    public static int bestVideoSize(double minWidth){
        int index=0;
        // 按预览分辨率宽度降序排列
        Collections.sort(prviewSizeList, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                return ((Camera.Size) lhs).width > ((Camera.Size) rhs).width ? -1
                        : ((Camera.Size) lhs).width == ((Camera.Size) rhs).width ? 0 : 1;
            }
        });
        for (int i=0;i<prviewSizeList.size();i++){//从大到小开始判断，宽度不大于传入值就ok

            // Widths 1920, 1280, 640 with minWidth 1000 give index 2; if every width exceeds
            // minWidth, index stays 0, the widest size.
            if (prviewSizeList.get(i).width<=minWidth){
                index=i;
                break;
            }
        }
        return index;
    }
}
