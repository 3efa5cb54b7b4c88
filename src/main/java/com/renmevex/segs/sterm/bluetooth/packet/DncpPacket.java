/*
 * Extends the library Packet with a DncpAddress that is carried alongside the command and payload.
 * The two-argument constructor passes null data. match treats packets as matching when their cmd
 * values are equal, ignoring address and data.
 */
package com.renmevex.segs.sterm.bluetooth.packet;

import com.stag.bluetooth.protocol.Packet;

public class DncpPacket extends Packet<DncpPacket> {
    private DncpAddress address;

    public DncpPacket(int cmd, DncpAddress address) {
        this(cmd,  null, address);
    }

    public DncpPacket(int cmd, byte[] data, DncpAddress address) {
        super(cmd, data);
        this.address = address;
    }

    @Override
    public boolean match(DncpPacket packet) {
        return this.cmd == packet.cmd;
    }

    public DncpAddress getAddress() {
        return address;
    }

    public void setAddress(DncpAddress address) {
        this.address = address;
    }
}
