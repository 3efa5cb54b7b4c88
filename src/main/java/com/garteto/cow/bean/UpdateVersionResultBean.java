/*
 * Envelope whose data payload is a VersionInfoBean describing a version.
 */
package com.garteto.cow.bean;

public class UpdateVersionResultBean extends BaseBean<VersionInfoBean> {
}
