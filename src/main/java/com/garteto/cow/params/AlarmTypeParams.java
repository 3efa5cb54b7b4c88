/*
 * Single-field request object that getAlarmTypeList encodes with an empty name.
 */
package com.garteto.cow.params;

public class AlarmTypeParams {
    public String alarmTypeName;
}
