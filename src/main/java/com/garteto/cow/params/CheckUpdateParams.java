package com.garteto.cow.params;

/**
 * Update check body; UserModel always sets terminalType to "1".
 */
public class CheckUpdateParams {
    public String terminalType;//终端类型 1：安卓端 2：苹果
}
