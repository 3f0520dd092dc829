// Stand-in for Espressif ESP IOT app library (com.espressif.iot.model.device.statemachine.IEspDeviceStateMachineHandler):
// the background work on configured devices.
package com.espressif.iot.model.device.statemachine;

public interface IEspDeviceStateMachineHandler {
    boolean isAllTasksFinished();
}
