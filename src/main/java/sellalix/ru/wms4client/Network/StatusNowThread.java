/*
 * Sends one status report with the device's battery properties on a background thread, ignores the
 * reply and sends no handler message.
 */
package sellalix.ru.wms4client.Network;

import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.Work.MainPresenter;

public class StatusNowThread extends Thread {
    private MainPresenter mPresenter;

    public StatusNowThread(MainPresenter mainPresenter)
    {
        mPresenter = mainPresenter;
    }

    @Override
    public void run() {
        SOAP.StatusTSD(mPresenter.getBatteryProperties());
    }
}
