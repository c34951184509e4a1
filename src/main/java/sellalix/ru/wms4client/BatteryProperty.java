/*
 * Battery status read by DeviceProperties.getBatteryProperties: whether the device is charging and
 * the remaining charge in percent. SOAP.StatusTSD and SOAP.GetExchangeTasks send both values as
 * the IsCharging and BatteryLevel items.
 */
package sellalix.ru.wms4client;

public class BatteryProperty {
    private final boolean isCharging;
    private final int batteryLevel;

    public BatteryProperty(boolean isCharging, int batteryLevel) {
        this.isCharging = isCharging;
        this.batteryLevel = batteryLevel;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
