/*
 * Plain holder for a help entry's title and detail text.
 */
package com.fentenix.pay.mobile.model;

public final class HelpItem  {

	public String title;
	public String detail;

	@Override
	public String toString() {
		return "mHelpTitle" + title + "  mHelpDetail" + detail;
	}

}
