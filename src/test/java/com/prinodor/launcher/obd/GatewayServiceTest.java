package com.prinodor.launcher.obd;

import static org.junit.Assert.assertEquals;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.engine.RPMCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewayServiceTest {

  @Test
  public void aDroppableJobWaitsOnlyOnceForItsCommandOthersAlwaysQueue() {
    ObdGatewayService service = Robolectric.buildService(ObdGatewayService.class).create().get();
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    service.queueJob(new ObdCommandJob(new SpeedCommand()), true);
    assertEquals(2, service.jobsQueue.size());
    service.queueJob(new ObdCommandJob(new RPMCommand()), false);
    assertEquals(3, service.jobsQueue.size());
    assertEquals(Long.valueOf(3), service.queueCounter);
    service.jobsQueue.clear();
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    assertEquals(1, service.jobsQueue.size());
  }
}
