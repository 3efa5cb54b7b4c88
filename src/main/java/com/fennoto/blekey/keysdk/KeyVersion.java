/*
 * Integer-coded key versions; KeySdk calls emptyLocks first unless getV() returns 1.
 */
package com.fennoto.blekey.keysdk;

/**
 * @description: 电子匙的版本
 */
public enum KeyVersion {
    defaule(0), v1(1), v2(2);
    private int v;
    KeyVersion(int value) {
        this.v = value;
    }

    public int getV() {
        return v;
    }
}
