/*
 * Shows a date picker seeded from the last chosen date, or from the current date the first time. A
 * confirmed choice is written into the given TextView as "yyyy.MM.dd". Confirming goes through
 * ConfirmClickListener, which raises the picking flag and calls setEntryDetailDate. The listener
 * hears only when the chosen date differs from the previous one, along with whether it equals the
 * current date.
 */
package com.campus.ble;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mx.garrano.utils.StringUtils;

public class SelectDateHelp {
    private Context context;
    TextView dateView;
    private SelectDateListener listener;
    private String selectedDate = "";
    private String pickedDate = "";
    private String currentDate = "";
    boolean picking = false;

    public SelectDateHelp(Context context, TextView dateView, String currentDate) {
        this.context = context;
        this.dateView = dateView;
        this.currentDate = currentDate;
    }

    public void setCurDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setSelectListener(SelectDateListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    public void showSelect() {
        if (selectedDate.equals("")) {
            selectedDate = currentDate;
        }
        // selectedDate must have at least ten characters in "yyyy.MM.dd" layout, or substring
        // throws. Unparsable parts fall back to defaults, and the month is lowered by one because
        // DatePicker months start at zero.
        int year = StringUtils.convert2Int(selectedDate.substring(0, 4), 2017);
        int month = StringUtils.convert2Int(selectedDate.substring(5, 7), 2) - 1;
        int date = StringUtils.convert2Int(selectedDate.substring(8, 10), 1);
        // No date-set callback is passed; the chosen date is read from the picker when the
        // positive button is pressed.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, year, month, date);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);

        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成", new ConfirmClickListener(datePickerDialog));

        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回", new CancelClickListener());

        datePickerDialog.show();
    }

    private class ConfirmClickListener implements DialogInterface.OnClickListener {

        private DatePickerDialog datePickerDialog;

        public ConfirmClickListener(DatePickerDialog datePickerDialog) {
            this.datePickerDialog = datePickerDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // picking guards setEntryDetailDate, so only a confirm press updates the date.
            picking = true;
            setEntryDetailDate(datePickerDialog.getDatePicker(), dateView);
        }
    }

    private class CancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public void setEntryDetailDate(DatePicker datePicker, TextView date2) {
        if (picking) {
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
            // Month index 2 and day 7 give "03" and "07", so the text becomes the year followed by
            // ".03.07".
            String month1 = month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1);
            String day1 = day < 10 ? "0" + day : "" + day;
            pickedDate = year + "." + month1 + "." + day1;
            date2.setText(pickedDate);
            picking = false;
            boolean hasSign = pickedDate.equals(currentDate);
            // Picking the same date again still rewrites the text but fires no callback.
            if (!pickedDate.equals(selectedDate)) {
                selectedDate = pickedDate;
                if (listener != null) {
                    listener.selectFinish(selectedDate, hasSign);
                }
            }
        }
    }
}
