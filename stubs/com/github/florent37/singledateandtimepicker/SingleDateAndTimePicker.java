// Stand-in for florent37's SingleDateAndTimePicker (library not served by the registry): the
// framework's DatePicker and TimePicker (spinner style) one above the other. Each change of day or
// time tells the listeners the shown text and the chosen Date (seconds zero). Reads no attributes.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context, null, 0, 0);
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        addView(datePicker);
        addView(timePicker);
        setDefaultDate(new Date());
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                changed();
            }
        });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                changed();
            }
        });
    }

    /** Shows this date and time in the pickers (listeners hear of it as a change). */
    public void setDefaultDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
    }

    public void addOnDateChangedListener(OnDateChangedListener l) {
        listeners.add(l);
    }

    private void changed() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        Date date = c.getTime();
        String shown = new SimpleDateFormat("EEE d MMM yyyy HH:mm", Locale.getDefault()).format(date);
        for (OnDateChangedListener l : new ArrayList<>(listeners)) l.onDateChanged(shown, date);
    }
}
