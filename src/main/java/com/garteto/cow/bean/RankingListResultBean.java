/*
 * Envelope whose data payload is a RankingListInfoBean page.
 */
package com.garteto.cow.bean;

public class RankingListResultBean extends BaseBean<RankingListInfoBean> {

}
