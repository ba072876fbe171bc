/*
 * Binder that ObdGatewayService returns from onBind; getService hands the client that service
 * instance.
 */
package com.prinodor.launcher.obd;

import android.os.Binder;

public class ObdGatewayServiceBinder extends Binder {

	ObdGatewayService mService;

	ObdGatewayServiceBinder(ObdGatewayService service) {
		mService = service;
	}

	public ObdGatewayService getService() {
		return mService;
	}
}
