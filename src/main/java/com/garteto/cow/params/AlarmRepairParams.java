/*
 * Holds the alarm type, photo ids and description for commitAlarmRepair.
 */
package com.garteto.cow.params;

import java.util.List;

public class AlarmRepairParams {
    public String alarmTypeId;
    public List<String> photosIds;
    public String questionDesc;
}
