package sellalix.ru.wms4client.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sellalix.ru.wms4client.AppData;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //удаляем старые файлы логов
        //если не ведется сохранение логов (или выключено по времени), то ничего не делаем
        if (!AppData.logSave || !AppData.logKeepPeriod) {
            return;
        }
        OldLogFilesCleaner cleaner = new OldLogFilesCleaner();
        cleaner.clean();
    }
}
