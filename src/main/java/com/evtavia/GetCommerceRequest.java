/*
 * Request that stores an affiliation and overrides RequestBase.getAffiliation, which otherwise
 * returns an empty string.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class GetCommerceRequest extends RequestBase{

	private String affiliation;

	@Override
	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	
}
