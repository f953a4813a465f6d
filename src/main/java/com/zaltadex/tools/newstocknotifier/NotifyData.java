/*
 * Holds one record as twelve string fields, each with a getter and setter. It is Serializable so
 * that lists of these records can travel inside a NotifyResult as an Intent extra.
 */
package com.zaltadex.tools.newstocknotifier;

import java.io.Serializable;

class NotifyData implements Serializable {
	/**
	 * The fixed id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2900688951862241199L;
	
	private String gpdm;
	private String gpjc;
	private String sgdm;
	private String fxzs;
	private String fxj;
	private String fxsyl;
	/**
	 * Dates are kept as text, as are zqgbr and shrq. NotifierListAdapter passes them to DateUtil
	 * both for the today check and for display.
	 */
	private String sgrq;
	/**
	 * NotifierListAdapter does not write this field to any row.
	 */
	private String djzj;
	private String zql;
	private String zqgbr;
	private String shrq;
	private String sgsx;

	public String getGpdm() {
		return gpdm;
	}

	public void setGpdm(String gpdm) {
		this.gpdm = gpdm;
	}

	public String getGpjc() {
		return gpjc;
	}

	public void setGpjc(String gpjc) {
		this.gpjc = gpjc;
	}

	public String getSgdm() {
		return sgdm;
	}

	public void setSgdm(String sgdm) {
		this.sgdm = sgdm;
	}

	public String getFxzs() {
		return fxzs;
	}

	public void setFxzs(String fxzs) {
		this.fxzs = fxzs;
	}

	public String getFxj() {
		return fxj;
	}

	public void setFxj(String fxj) {
		this.fxj = fxj;
	}

	public String getFxsyl() {
		return fxsyl;
	}

	public void setFxsyl(String fxsyl) {
		this.fxsyl = fxsyl;
	}

	public String getSgrq() {
		return sgrq;
	}

	public void setSgrq(String sgrq) {
		this.sgrq = sgrq;
	}

	public String getDjzj() {
		return djzj;
	}

	public void setDjzj(String djzj) {
		this.djzj = djzj;
	}

	public String getZql() {
		return zql;
	}

	public void setZql(String zql) {
		this.zql = zql;
	}

	public String getZqgbr() {
		return zqgbr;
	}

	public void setZqgbr(String zqgbr) {
		this.zqgbr = zqgbr;
	}

	public String getShrq() {
		return shrq;
	}

	public void setShrq(String shrq) {
		this.shrq = shrq;
	}

	public void setSgsx(String sgsx) {
		this.sgsx = sgsx;
	}

	public String getSgsx() {
		return sgsx;
	}
}
