/*
 * Bundles the three values needed to register a lock: a short organization id and two UUID keys.
 * All three are given to the constructor and can be replaced afterwards through setters.
 */
package com.renmevex.segs.sterm.entity;

import java.util.UUID;

public class RegisterLockParameter {
    /**
     * A short limits the id to -32768..32767. The protected fields let subclasses read them
     * directly.
     */
    protected short organizationId;
    protected UUID organizationKey;
    protected UUID operateKey;

    public RegisterLockParameter(short organizationId, UUID organizationKey, UUID operateKey) {
        this.organizationId = organizationId;
        this.organizationKey = organizationKey;
        this.operateKey = operateKey;
    }

    public short getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(short organizationId) {
        this.organizationId = organizationId;
    }

    public UUID getOrganizationKey() {
        return organizationKey;
    }

    public void setOrganizationKey(UUID organizationKey) {
        this.organizationKey = organizationKey;
    }

    public UUID getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(UUID operateKey) {
        this.operateKey = operateKey;
    }
}
