/*
 * Serializable pair of a parameter name and its value; toString shows both.
 */
package com.fentenix.pay.mobile.model;

import java.io.Serializable;

public final class ParamPair implements Serializable {

	public String paramName;
	public String paramValue;

	public String toString() {
		return ("ParamName:" + paramName+ " ParamValue:" + paramValue);
	}

}
