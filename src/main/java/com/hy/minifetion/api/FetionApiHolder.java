/*
 * Holds the single FetionApiClient, created when this class first loads.
 */
package com.hy.minifetion.api;

final class FetionApiHolder {
	static FetionApiClient instance;

	static {
		instance = new FetionApiClient();
	}

}
