/*
 * Bundles the three record lists that ShowNotifierActivity chooses between by type: sgrqData for
 * type 1, zqgbrData for type 2 and shrqData for type 3.
 */
package com.zaltadex.tools.newstocknotifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class NotifyResult implements Serializable{
	
	private static final long serialVersionUID = 8257055693105416757L;
	/**
	 * The lists start empty rather than null, so a getter returns a usable list until a setter
	 * replaces it.
	 */
	private List<NotifyData> sgrqData = new ArrayList<NotifyData>();
	private List<NotifyData> zqgbrData = new ArrayList<NotifyData>();
	private List<NotifyData> shrqData = new ArrayList<NotifyData>();
	
	public List<NotifyData> getSgrqData() {
		return sgrqData;
	}

	public void setSgrqData(List<NotifyData> sgrqData) {
		this.sgrqData = sgrqData;
	}

	public List<NotifyData> getZqgbrData() {
		return zqgbrData;
	}

	public void setZqgbrData(List<NotifyData> zqgbrData) {
		this.zqgbrData = zqgbrData;
	}

	public List<NotifyData> getShrqData() {
		return shrqData;
	}

	public void setShrqData(List<NotifyData> shrqData) {
		this.shrqData = shrqData;
	}
	
}
