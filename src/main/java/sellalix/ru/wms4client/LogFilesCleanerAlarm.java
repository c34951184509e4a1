/*
 * Schedules a daily repeating broadcast to AlarmReceiver at 00:00:01 local time, and can cancel
 * it. setAlarm always cancels first. Both methods build the PendingIntent with the same request
 * code, component and flags, so cancel matches the alarm that was set earlier.
 */
package sellalix.ru.wms4client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import sellalix.ru.wms4client.Settings.AlarmReceiver;

public class LogFilesCleanerAlarm {

    /**
     * Shared by setAlarm and cancelAlarm; changing it in only one of them would leave an earlier
     * alarm that cannot be cancelled.
     */
    private final int ALARM_REQUEST_CODE = 333;

    public LogFilesCleanerAlarm() {
    }

    public void setAlarm(Context context) {

        cancelAlarm(context);

        // ежедневный запуск AlarmReceiver в 00:00:01
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Today's date with the time set to 00:00:01; the millisecond field keeps the current
        // value.
        Calendar alarmStartCalendar = Calendar.getInstance(Locale.getDefault());
        alarmStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        alarmStartCalendar.set(Calendar.MINUTE, 0);
        alarmStartCalendar.set(Calendar.SECOND, 1);

        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        // At 14:30, for example, today's start has already passed, so the first trigger moves to
        // 00:00:01 tomorrow.
        if (currentCalendar.after(alarmStartCalendar)) {
            alarmStartCalendar.add(Calendar.DATE, 1); // next day
        }

        // RTC_WAKEUP wakes the device, and the alarm repeats every INTERVAL_DAY after the first
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelAlarm(Context context) {
        try {
            // удаляем алармменеджер, если он есть
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        } catch (Exception ex) {
            // A failure is only logged at debug level, so setAlarm goes on to schedule the alarm
            // anyway.
            Log.d("AlarmManager", "Ошибка отмены AlarmManager");
        }
    }
}
