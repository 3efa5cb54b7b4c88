/*
 * Envelope whose data payload is a list of CompanyInfoBean records.
 */
package com.garteto.cow.bean;

import java.util.List;

public class CompanyListResutBean extends BaseBean<List<CompanyInfoBean>> {
}
