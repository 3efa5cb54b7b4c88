/*
 * Envelope whose data payload is a list of AlarmTypeInfoBean entries.
 */
package com.garteto.cow.bean;

import java.util.List;

public class AlarmTypeListResultBean extends BaseBean<List<AlarmTypeInfoBean>> {
}
