/*
 * Envelope whose data payload is a VideoListInfoBean page of videos.
 */
package com.garteto.cow.bean;

public class VideoListResultBean extends BaseBean<VideoListInfoBean> {

}
