/*
 * Shows a dialog with a date picker and a 24-hour time picker and reports the chosen moment to an
 * OnSelectListener. The pickers start at the value given through setSelectValue, or at the current
 * time when there is none. The OK button passes the Date plus a string from
 * DateUtils.toYearMonthTime. onDateSet, the DatePickerDialog callback, passes only a date,
 * formatted with DateUtils.toFullDay. A value set before onCreateDialog is kept in date and
 * applied once the pickers exist.
 */
package com.valdevio.im.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valdevio.im.R;
import com.valdevio.im.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Value to display; it is kept here so setValue can apply it after the pickers are created.
     */
    private Date date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.dialog_date_time, null);
        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        timePicker = (TimePicker)view.findViewById(R.id.time_picker);
        builder.setView(view);

        timePicker.setIs24HourView(true);
        // Applies a value passed earlier to setSelectValue, or the current time, because the
        // pickers did not exist when that value was set.
        setValue();

        builder.setTitle(R.string.title_dialog_date_time);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.getInstance starts at the current moment, so seconds and
                    // milliseconds keep their current values. The month is 0-based, as DatePicker
                    // reports it.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    Date selectDate = calendar.getTime();
                    onSelectListener.onSelect(selectDate, DateUtils.toYearMonthTime(selectDate));
                }
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(onSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set; the time-of-day fields keep the current time.
            calendar.set(year, month, day);
            Date date = calendar.getTime();
            String dateStr = DateUtils.toFullDay(date);

            onSelectListener.onSelect(date, dateStr);
        }
    }

    private OnSelectListener onSelectListener;
    /** 设置选择日期的监听事件 */
    public void setOnSelectListener(OnSelectListener _onSelectListener) {
        this.onSelectListener = _onSelectListener;
    }

    public void setSelectValue(Date value) {
        if(value != null) {
            this.date = value;
            setValue();
        }
    }

    /**
     * Parses with DateUtils.getDateTime3. An empty string is ignored, and an exception while
     * parsing leaves the shown value unchanged.
     */
    public void setSelectValue(String value) {
        if(!TextUtils.isEmpty(value)) {
            try {
                Date date = DateUtils.getDateTime3(value);
                this.date = date;
                setValue();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing until onCreateDialog has found both pickers. A null date is replaced by the
     * current time and stored, so later calls keep that same moment.
     */
    private void setValue() {
        if(datePicker != null && timePicker != null) {
            if(date == null) {
                date = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month  = c.get(Calendar.MONTH);
            int day  = c.get(Calendar.DAY_OF_MONTH);

            int h  = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // No change listener is attached; the picker values are read only when OK is pressed.
            datePicker.init(year, month, day, null);
            timePicker.setCurrentHour(h);
            timePicker.setCurrentMinute(min);
        }
    }

    public interface OnSelectListener{
        /** 已选择的事件. */
        void onSelect(Date date, String dateStr);
    }

}
