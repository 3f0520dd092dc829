/*
 * Opens a date picker dialog, prefilled from the last chosen date or otherwise the initial date,
 * then writes the pick into a TextView and reports it to a SelectDateListener. showSelect builds
 * the dialog. Its 完成 button and optional 全部 button set pendingSelect and selectAllFlag and then
 * call setEntryDetailDate, which does its work only while pendingSelect is true. Picked dates are
 * kept as yyyy.MM.dd strings, and setType changes only how they are shown.
 */
package com.campus.teacherattendance;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.campus.teacherattendance.interceptor.SelectDateListener;
import com.mx.garrano.utils.StringUtils;

public class SelectDateHelp {

    private Context context;
    private TextView dateView;
    /**
     * Set by the 完成 and 全部 buttons just before setEntryDetailDate, and cleared by 返回 and after a
     * date is applied. A direct call while it is false does nothing.
     */
    private boolean pendingSelect = false;
    private SelectDateListener listener;
    private String selectedDate = "";
    private String pickedDate = "";
    private String initialDate = "";
    //日期显示格式: 0 为 yyyy.MM.dd, 其他为 yyyy-MM-dd
    private int dateType = 0;
    private boolean allowSelectAll = false;
    private boolean selectAllFlag = false;
    /**
     * True when the dialog was opened from initialDate rather than from an earlier pick; this
     * forces the listener call even if the date did not change.
     */
    private boolean initialUsed = false;

    public SelectDateHelp(Context context, TextView dateView, String initialDate) {
        this.context = context;
        this.dateView = dateView;
        this.initialDate = initialDate;
    }

    public void canSelectAll(boolean value) {
        this.allowSelectAll = value;
    }

    public void setCurDate(String date) {
        this.initialDate = date;
    }

    /**
     * Example: year 2018, picker month 2 (0-based) and day 7 give "2018.03.07", shown as
     * "2018-03-07" when dateType is not 0.
     */
    public void setEntryDetailDate(DatePicker picker, TextView txtDate) {
        if (pendingSelect) {
            if (selectAllFlag) {
                //用户选中了全部
                selectedDate = "";
                if (listener != null) {
                    listener.selectFinish(selectedDate, false);
                }
            } else {
                int year = picker.getYear();
                int month = picker.getMonth();
                int day = picker.getDayOfMonth();
                String monthStr = (month + 1 < 10) ? "0" + (month + 1) : ("" + (month + 1));
                String dayStr = (day < 10) ? "0" + day : ("" + day);
                pickedDate = year + "." + monthStr + "." + dayStr;
                if (dateType == 0)
                    txtDate.setText(pickedDate);
                else
                    txtDate.setText(pickedDate.replace(".", "-"));
                pendingSelect = false;
                // Compares against initialDate exactly as stored, so this is true only when
                // initialDate uses the dotted form.
                boolean isCurDay = pickedDate.equals(initialDate);
                // The listener fires only for a new date, or when the dialog was seeded from
                // initialDate, so confirming the same earlier pick again does not notify.
                if (!pickedDate.equals(selectedDate) || initialUsed) {
                    selectedDate = pickedDate;
                    if (listener != null) {
                        listener.selectFinish(selectedDate, isCurDay);
                    }
                }
            }
        }
    }

    public void setSelectListener(SelectDateListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.dateType = type;
    }

    @SuppressLint("NewApi")
    public void showSelect() {
        // An empty selection means nothing has been picked yet or 全部 was chosen; initialDate is
        // then used and kept as the current selection.
        if ("".equals(selectedDate)) {
            selectedDate = initialDate;
            initialUsed = true;
        } else {
            initialUsed = false;
        }
        // The fixed offsets expect at least ten characters in yyyy?MM?dd form with one-character
        // separators: "2018.03.07" gives 2018, month index 2 and day 7. The month is decreased by
        // one because DatePickerDialog months are 0-based. A shorter string throws
        // StringIndexOutOfBoundsException here.
        int selectedYear = StringUtils.convert2Int(selectedDate.substring(0, 4), 2017);
        //注意月份需要转换
        int selectedMonth = StringUtils.convert2Int(selectedDate.substring(5, 7), 2) - 1;
        int selectedDay = StringUtils.convert2Int(selectedDate.substring(8, 10), 1);
        @SuppressWarnings("deprecation")
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, selectedYear, selectedMonth, selectedDay);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingSelect = true;
                selectAllFlag = false;
                setEntryDetailDate(datePickerDialog.getDatePicker(), dateView);
            }
        });

        // The neutral 全部 button is added only if canSelectAll(true) was called before showSelect.
        if (allowSelectAll) {
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "全部", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingSelect = true;
                    selectAllFlag = true;
                    setEntryDetailDate(datePickerDialog.getDatePicker(), dateView);
                }
            });
        }

        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves selectedDate, the TextView and the listener untouched.
                pendingSelect = false;
            }
        });
        datePickerDialog.show();
    }

}
