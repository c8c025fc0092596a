/*
 * Holds one commerce's details as five strings plus a list of BranchOffice entries. Unlike the
 * request and response classes in com.evtavia, it extends no base class and has no JSON methods of
 * its own.
 */
package com.evtavia.base;

import java.util.List;

/**
 * 
 * Contiene los datos de un comercio
 * 
 *
 */
public class GetCommerceResponse {

	private String bussinesName;
	private String commercialName;
	private String despositAcount;
	/**
	 * Kept as a String, so the rate passes through as text with no numeric parsing or range check.
	 */
	private String discountRate;
	private String typeCommerce;
	/**
	 * Getter and setter share the list reference, so changes made through either show in this
	 * object; null until set.
	 */
	private List<BranchOffice> listBranchOffices;

	public String getBussinesName() {
		return bussinesName;
	}

	public String getCommercialName() {
		return commercialName;
	}

	public String getDespositAcount() {
		return despositAcount;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public String getTypeCommerce() {
		return typeCommerce;
	}

	public void setBussinesName(String bussinesName) {
		this.bussinesName = bussinesName;
	}

	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}

	public void setDespositAcount(String despositAcount) {
		this.despositAcount = despositAcount;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public void setTypeCommerce(String typeCommerce) {
		this.typeCommerce = typeCommerce;
	}

	public List<BranchOffice> getListBranchOffices() {
		return listBranchOffices;
	}

	public void setListBranchOffices(List<BranchOffice> listBranchOffices) {
		this.listBranchOffices = listBranchOffices;
	}

}
