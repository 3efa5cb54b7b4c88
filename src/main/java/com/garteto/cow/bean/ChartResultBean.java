/*
 * Envelope whose data payload is a list of ChartInfoBean entries.
 */
package com.garteto.cow.bean;

import java.util.List;

public class ChartResultBean extends BaseBean<List<ChartInfoBean>> {
}
