/*
 * Typed list of Donation items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Donation;

/**
 * 捐款列表
 */
public class DonationList extends ListBase<Donation> {

    private static final long serialVersionUID = 1L;

}
