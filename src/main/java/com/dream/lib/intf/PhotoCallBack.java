package com.dream.lib.intf;

/**
 * Choice made in the photo picker dialog (1 album, 2 camera, 3 cancel).
 */
public interface PhotoCallBack {
    void photoValue(int value);
}
