/*
 * Builds the byte frame that asks for a device's state to change. The frame is the start byte, the
 * UPDATE_DEVICE code, the type ID, the device ID, the state ID, the data length, the data and the
 * end byte. The constructors and setData replace a null payload with an empty array, so the frame
 * always carries a length field.
 */
package com.su.cmd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 通知改变设备状态
 */
public class UpdateDeviceCmd extends Cmd {

    /**
     * 所属设备类型，如电灯，窗帘，等，此ID对应的设备是真正的设备，通过这个ID可以
     * 找到相应的设备，因为有些设备使用是互斥的，比如窗帘不能同开同关，所以有不同的 ID使用
     */
    private int deviceTypeId;
    /**
     * 本身的ID，ID不同但相同类型的设备可以同时操作还可以传递相同的CMD
     */
    private int deviceId;
    /**
     * 设备状态，通过这个ID可以查询到某种设备的状态，如开，关，中等状态
     */
    private int stateId;
    /**
     * 设备信息,如图片，动画等此状态下的信息
     */
    private byte[] data;

    /**
     * A null payload becomes an empty array here, so toBytes then writes a length of 0.
     */
    public UpdateDeviceCmd(int deviceTypeId, int deviceId, int stateId,
                           byte[] data) {
        this.deviceTypeId = deviceTypeId;
        this.deviceId = deviceId;
        this.stateId = stateId;
        if (data != null)
            this.data = data;
        else
            this.data = new byte[0];
    }

    public UpdateDeviceCmd(int deviceTypeId, int deviceId, int stateId) {
        this(deviceTypeId, deviceId, stateId, null);
    }

    /**
     * The stored array itself is returned, so changes made by the caller show up in later toBytes
     * output.
     */
    public byte[] getData() {
        return data;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    /**
     * 生成byte[]
     * @return
     */
    public byte[] toBytes() {
        // DataOutputStream writes ints big-endian in four bytes each, so the frame length is 19
        // plus the payload length. For example, empty data gives 1+1+4+4+4+4+1 = 19 bytes, and a
        // 3-byte payload gives 22 bytes.
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.writeByte(CMD_START);
            o.writeByte(UPDATE_DEVICE);
            o.writeInt(deviceTypeId);
            o.writeInt(deviceId);
            o.writeInt(stateId);
            if (data != null) {
                o.writeInt(data.length);
                o.write(data);
            } else
                o.writeInt(0);
            o.writeByte(CMD_END);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "UpdateDeviceCmd [deviceTypeId=" + deviceTypeId + ", deviceId="
                + deviceId + ", stateId=" + stateId + ", data="
                + Arrays.toString(data) + "]";
    }

}
