/*
 * Builds a command APDU as one byte array: setHeader replaces the whole array with the four header
 * bytes followed by the data, and toBytes hands back that same array.
 */
package com.cyletra.eid.sdk.card;

/**
 * APDU 命令: CLA INS P1 P2 加数据(或 Le)
 */
public class ApduCommand {

    public enum DeviceType {
        EID_SMARTCARD
    }

    /**
     * Empty until setHeader runs, so toBytes before that returns a zero-length array.
     */
    private byte[] command = new byte[0];

    public ApduCommand(long cardId, DeviceType type) {
    }

    public void setHeader(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        // Length is 4 plus the data, e.g. a 2-byte payload gives 6 bytes and an empty payload a
        // bare 4-byte header.
        command = new byte[4 + data.length];
        command[0] = cla;
        command[1] = ins;
        command[2] = p1;
        command[3] = p2;
        System.arraycopy(data, 0, command, 4, data.length);
    }

    public byte[] toBytes() {
        return command;
    }
}
