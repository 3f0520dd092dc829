// Stand-in for Espressif ESP IOT app library (com.espressif.iot.model.device.statemachine.EspDeviceStateMachineHandler):
// with no device configured there is never device work running, so all tasks are finished.
package com.espressif.iot.model.device.statemachine;

public class EspDeviceStateMachineHandler implements IEspDeviceStateMachineHandler {
    private static final EspDeviceStateMachineHandler INSTANCE = new EspDeviceStateMachineHandler();

    private EspDeviceStateMachineHandler() {
    }

    public static IEspDeviceStateMachineHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isAllTasksFinished() {
        return true;
    }
}
