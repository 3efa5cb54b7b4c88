/*
 * Callbacks that DncpProtocol.parse attaches for lock and key event commands, each run only when a
 * listener is set.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import com.stag.bluetooth.protocol.OnEventListener;

public interface OnDncpEventListener extends OnEventListener {

    public void onDncpLockConnect();

    public void onDncpLockDisconnect();

    public void onDncpLowPower();

    public void onDncpLock();

    public void onDncpUnlock();
}
