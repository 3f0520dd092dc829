// Stand-in for Espressif ESPTouch (com.espressif.iot.esptouch.IEsptouchTask): one SmartConfig run.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    void interrupt();

    IEsptouchResult executeForResult();

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    boolean isCancelled();
}
