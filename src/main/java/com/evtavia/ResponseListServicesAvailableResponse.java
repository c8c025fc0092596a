/*
 * Response that adds one ListServicesAvailable to contentResponseBase, handing back the same
 * reference it was given; null until set.
 */
package com.evtavia;

import com.evtavia.base.contentResponseBase;

public class ResponseListServicesAvailableResponse extends contentResponseBase {

	private ListServicesAvailable listServicesAvailable;

	public ListServicesAvailable getListServicesAvailable() {
		return listServicesAvailable;
	}

	public void setListServicesAvailable(ListServicesAvailable listServicesAvailable) {
		this.listServicesAvailable = listServicesAvailable;
	}

}
