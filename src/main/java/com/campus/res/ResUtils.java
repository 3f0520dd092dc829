/*
 * Static helpers for resource lists. They find an entry by its id, raise its praise, relay or
 * collection counter in response to a ResEvent, and format counts for display. modifyResBeanNum
 * and modifyResNum chain the lookup with the matching modify overload and return whether the
 * caller's data changed, so a list can be redrawn only when needed. Parallel methods serve
 * ResourceBean and ResourceItem.
 */
package com.campus.res;

import android.text.TextUtils;

import com.campus.res.bean.ResEvent;
import com.campus.res.bean.ResourceBean;
import com.mx.garrano.model.ResourceItem;
import com.mx.garrano.utils.ListUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ResUtils {

    /**
     * Linear search that returns the first bean whose id equals resId. It returns null for an
     * empty list, an empty id or no match.
     */
    public static ResourceBean getBean(List<ResourceBean> data, String resId) {

        if (ListUtils.isEmpty(data) || TextUtils.isEmpty(resId))
            return null;

        for (int i = 0; i < data.size(); i++) {

            if (resId.equals(data.get(i).getResId()))
                return data.get(i);
        }
        return null;
    }



    /**
     * The same search over ResourceItem, compared against getResIdl.
     */
    public static ResourceItem getItem(List<ResourceItem> data, String resId) {

        if (ListUtils.isEmpty(data) || TextUtils.isEmpty(resId))
            return null;

        for (int i = 0; i < data.size(); i++) {

            if (resId.equals(data.get(i).getResIdl()))
                return data.get(i);
        }
        return null;
    }


    /**
     * Negative counts show as "0" and counts below 1000 as plain digits. Larger counts are divided
     * by 1000 and formatted to one decimal place, so 1500 gives "1.5k" and 1000 gives "1.0k".
     */
    public static String getResShowNum(int nNum) {

        if (nNum < 0) {
            return "0";
        } else if (nNum < 1000) {
            return nNum + "";
        } else {

            double value = nNum / 1000.0;
            // US symbols keep the decimal separator a dot, which Double.valueOf needs to parse the
            // text back.
            DecimalFormat decimalFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            return Double.valueOf(decimalFormat.format(value)) + "k";
        }
    }

    /**
     * Returns true when the state counts as a change the caller should show. A null bean returns
     * false.
     */
    public static boolean modify(ResourceBean bean, int state) {

        boolean bIsModifyed = false;

        if (bean != null) {

            switch (state) {

                case ResEvent.ADD_PRAISE:
                    bean.setResPraise(bean.getResPraise() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.CANCEL_PRAISE:

                    break;
                case ResEvent.ADD_RECOMMEND:
                    bean.setResRelay(bean.getResRelay() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.ADD_COLLECTION:
                    bean.setResCollection(bean.getResCollection() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.CANCEL_COLLECTION:
                    bIsModifyed = true;
                    break;
                default:
                    break;
            }
        }

        return bIsModifyed;
    }


    /**
     * Mirrors the ResourceBean version, using the support, share and favourite counters instead.
     */
    public static boolean modify(ResourceItem item, int state) {

        boolean bIsModifyed = false;

        if (item != null) {

            switch (state) {

                case ResEvent.ADD_PRAISE:
                    item.setSupportCount(item.getSupportCount() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.CANCEL_PRAISE:

                    break;
                case ResEvent.ADD_RECOMMEND:
                    item.setShareCount(item.getShareCount() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.ADD_COLLECTION:
                    item.setFavority(item.getFavorityCount() + 1);
                    bIsModifyed = true;
                    break;
                case ResEvent.CANCEL_COLLECTION:
                    bIsModifyed = true;
                    break;
                default:
                    break;
            }
        }

        return bIsModifyed;
    }

    /**
     * Returns false for an empty list, a missing event or id, or an id that is not in the list.
     * Otherwise it returns the result of modify, which changes the bean inside the list in place.
     */
    public static boolean modifyResBeanNum(List<ResourceBean> data, ResEvent event) {


        if (ListUtils.isEmpty(data) || event == null || TextUtils.isEmpty(event.getResid()))
            return false;

        ResourceBean bean = getBean(data, event.getResid());

        if (bean != null) {
            return modify(bean, event.getState());
        }

        return false;
    }


    public static boolean modifyResNum(List<ResourceItem> data, ResEvent event) {


        if (ListUtils.isEmpty(data) || event == null || TextUtils.isEmpty(event.getResid()))
            return false;

        ResourceItem item = getItem(data, event.getResid());

        if (item != null) {
            return modify(item, event.getState());
        }

        return false;
    }
}
