/*
 * Stand-in for the head unit's "unitinfo" system service, a device: it reports the speed and
 * product id it was made with and keeps the regulation mode it is set to; see README.md.
 */
package com.clarion.unitinfo;

public class UnitInfoManager {
  private final int mVehicleSpeed;
  private final String mProductId;
  private volatile int mRunningRegulationMode;

  public UnitInfoManager(int vehicleSpeed, String productId) {
    mVehicleSpeed = vehicleSpeed;
    mProductId = productId;
  }

  public int getVehicleSpeed() {
    return mVehicleSpeed;
  }

  public String getProductId() {
    return mProductId;
  }

  public int getRunningRegulationMode() {
    return mRunningRegulationMode;
  }

  public void setRunningRegulationMode(int mode) {
    mRunningRegulationMode = mode;
  }
}
