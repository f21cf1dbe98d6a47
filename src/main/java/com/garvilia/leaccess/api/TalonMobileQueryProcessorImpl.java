/*
 * Wraps one LEAccessI object and delegates getQueryString to it, returning null while none is set;
 * all three methods lock on the instance.
 */
package com.garvilia.leaccess.api;

import com.garvilia.leaccess.domain.LEAccessI;

public class TalonMobileQueryProcessorImpl implements QueryProcessorI {
	LEAccessI leAccessObj;

	@Override
	public synchronized String getQueryString() {
		if (this.leAccessObj != null) {
			return leAccessObj.getQueryString();
		}

		return null;
	}

	@Override
	public synchronized void setQueryObject(Object obj) {
		// Objects that are not LEAccessI throw ClassCastException, while null clears the stored
		// object.
		this.leAccessObj = (LEAccessI) obj;
	}

	@Override
	public synchronized Object getQueryObject() {
		return this.leAccessObj;
	}
}
