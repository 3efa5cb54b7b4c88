/*
 * Holds three sensor flags read from the first three bytes of a status array. getSensorStatus
 * creates an instance and sets each flag through its setter.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

public class SensorStatus {
    private boolean isHandleOn;//把手合上
    private boolean isLockTongueOn;//锁舌合上
    private boolean isDoorContactOn;//门合上

    /**
     * A byte equal to 0x00 sets its flag to true, and any other value, for example 0x01, sets it
     * to false. Bytes after index 2 are ignored. An array shorter than 3 bytes throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static SensorStatus getSensorStatus(byte[] source) {
        SensorStatus sensorStatus = new SensorStatus();
        sensorStatus.setHandleOn(source[0] == (byte)0X00);
        sensorStatus.setLockTongueOn(source[1] == (byte)0X00);
        sensorStatus.setDoorContactOn(source[2] == (byte)0X00);
        return sensorStatus;
    }

    @Override
    public String toString() {
        return "SensorStatus{" +
                "isHandleOn=" + isHandleOn +
                ", isLockTongueOn=" + isLockTongueOn +
                ", isDoorContactOn=" + isDoorContactOn +
                '}';
    }

    public boolean isHandleOn() {
        return isHandleOn;
    }

    public void setHandleOn(boolean handleOn) {
        isHandleOn = handleOn;
    }

    public boolean isLockTongueOn() {
        return isLockTongueOn;
    }

    public void setLockTongueOn(boolean lockTongueOn) {
        isLockTongueOn = lockTongueOn;
    }

    public boolean isDoorContactOn() {
        return isDoorContactOn;
    }

    public void setDoorContactOn(boolean doorContactOn) {
        isDoorContactOn = doorContactOn;
    }
}
