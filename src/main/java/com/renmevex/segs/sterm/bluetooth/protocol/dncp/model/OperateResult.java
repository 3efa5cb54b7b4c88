/*
 * Maps numeric operation result codes to constants that carry a label. getOperateResult always
 * returns a constant, never null.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

public enum OperateResult {
    OK("认证成功", 0),
    ERROR("操作错误", -1),
    /**
     * These short casts leave the values unchanged, since each fits in a short.
     */
    HANDLE_POSITION_ERROR("把手位置错误", (short)1792),
    BOLT_POSITION_ERRO("锁舌位置错误", (short)1793),
    DOOR_POSITION_ERROR("门位置错误", (short)1794),
    AUTHENTICATE_FAIL("认证失败",-50),
    AUTHENTICATE_RESET("钥匙接触不良", -5),
    AUTHENTICATE_UNKNOW("位置错误", 65535);

    private String name;
    private int value;

    /**
     * Compares against each constant's int value in declaration order and falls back to
     * AUTHENTICATE_UNKNOW. So an unlisted code such as 7 yields the same constant as 65535, while
     * -1 yields ERROR.
     */
    public static OperateResult getOperateResult(int value) {
        for (OperateResult operateReslut : OperateResult.values()) {
            if (operateReslut.getValue() == value) {
                return operateReslut;
            }
        }
        return AUTHENTICATE_UNKNOW;
    }

    OperateResult(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


}
