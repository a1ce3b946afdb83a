/*
 * Shows a modal date-and-time picker seeded from a text timestamp and writes the chosen moment
 * back into a TextView in the same text pattern. The constructor only stores the activity and the
 * starting string. dateTimePicKDialog parses that string with the shared format, stacks a
 * DatePicker above a 24-hour TimePicker in a vertical layout, and shows the dialog at once. Only
 * the positive button writes to the TextView; the negative button just closes the dialog.
 */
package com.elbevel.utils.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：初始时间与写回的文字都是 "yyyy年MM月dd日HH:mm" 格式
 */
public class DateTimePickDialogUtil {
    private Activity activity;
    private String initDateTime;
    /**
     * Parsing the starting text and formatting the picked value share this pattern, so a value one
     * dialog writes can seed the next dialog; it uses the device's default locale and time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * 弹出对话框，点"设置"后把选中的日期时间写入inputDate
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        Calendar calendar = Calendar.getInstance();
        // If the string does not match the pattern, the exception is only printed and the calendar
        // keeps the current time, so the pickers open on now.
        try {
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar.MONTH is zero-based, as DatePicker.init expects, so no adjustment is needed;
        // the null listener means the date is only read when the button is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A fresh calendar takes the five picked fields; its seconds stay from the
                        // current time, but the output pattern drops them.
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        inputDate.setText(format.format(picked.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
