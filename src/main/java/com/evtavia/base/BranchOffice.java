/*
 * Plain holder for one entry of GetCommerceResponse's listBranchOffices: an int id and six string
 * fields, each read and written through its own getter and setter with no checks.
 */
package com.evtavia.base;

/**
 * Contiene los datos de sucursal
 * 
 *
 */
public class BranchOffice {

	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int idBranchOffice;
	private String branchName;
	/**
	 * Getter and setter names follow these field names as spelled, so renaming a field changes the
	 * accessor names callers use.
	 */
	private String addres;
	private String colony;
	private String postalCodel;
	private String state;
	private String city;

	public int getIdBranchOffice() {
		return idBranchOffice;
	}

	public void setIdBranchOffice(int idBranchOffice) {
		this.idBranchOffice = idBranchOffice;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAddres() {
		return addres;
	}

	public void setAddres(String addres) {
		this.addres = addres;
	}

	public String getColony() {
		return colony;
	}

	public void setColony(String colony) {
		this.colony = colony;
	}

	public String getPostalCodel() {
		return postalCodel;
	}

	public void setPostalCodel(String postalCodel) {
		this.postalCodel = postalCodel;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
