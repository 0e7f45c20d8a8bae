/*
 * Lets the user pick a time on a 24-hour picker and sets an exact wake-up alarm that opens
 * DetailActivity with the boolean extra "alarm" set to true. The set button passes the picker's
 * hour and minute to setAlarm and then closes the screen. setAlarm moves the time to tomorrow when
 * it is not later than now.
 */
package com.nordaza.code.activity.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 定时: 选一个时间, 到时打开听力播放页(extra alarm 为 true)并播放
 */
public class DeskClockMainActivity extends BaseActivity {

    private TimePicker timePicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.deskclock_layout);
        setTitleText("定时");
        timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
        timePicker.setIs24HourView(true);
        findViewById(R.id.alarm_set_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                finish();
            }
        });
    }

    /** 下一个 hour:minute (今天已过则为明天) 唤醒并打开播放页 */
    private void setAlarm(int hour, int minute) {
        // Starts from the current moment so the date is today. Only hour and minute are replaced,
        // and seconds and milliseconds are cleared so the alarm fires exactly on the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves one day on: picking 07:30 at 08:00 schedules 07:30
        // tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("alarm", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT gives an equal pending intent on every call, so
        // AlarmManager replaces an earlier alarm from this screen instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        ToastUtil.toast(String.format(Locale.US, "已设定 %02d:%02d 播放", hour, minute));
    }
}
