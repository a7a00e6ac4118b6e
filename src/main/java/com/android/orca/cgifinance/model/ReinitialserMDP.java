package com.android.orca.cgifinance.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/Reset/Password, read with Gson. A code of 200 means the reset mail was sent. A
 * reply without "code" keeps 0, which counts as a failure.
 */
public class ReinitialserMDP {

	@SerializedName("code")
	private Long code = 0L;

	public Long getCode() {
		return code;
	}

}
