package com.fennoto.blekey.exception;

/**
 * Why a connect, notify or write failed.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
