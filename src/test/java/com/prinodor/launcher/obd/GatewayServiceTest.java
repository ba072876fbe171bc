/*
 * Tests ObdGatewayService.queueJob on a service created by Robolectric. It checks how droppable
 * jobs are deduplicated against the queue, and that a job queued from another thread reaches a
 * thread blocked in take while holding the service's monitor.
 */
package com.prinodor.launcher.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.engine.RPMCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GatewayServiceTest {

  @Test
  public void aDroppableJobWaitsOnlyOnceForItsCommandOthersAlwaysQueue() {
    ObdGatewayService service = Robolectric.buildService(ObdGatewayService.class).create().get();
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    // The second droppable RPM job is dropped because one is already queued; the speed job still
    // queues, giving 2.
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    service.queueJob(new ObdCommandJob(new SpeedCommand()), true);
    assertEquals(2, service.jobsQueue.size());
    // A non-droppable job queues even beside a queued RPM job, and the counter counts only the 3
    // jobs actually queued.
    service.queueJob(new ObdCommandJob(new RPMCommand()), false);
    assertEquals(3, service.jobsQueue.size());
    assertEquals(Long.valueOf(3), service.queueCounter);
    service.jobsQueue.clear();
    // With the queue emptied, a droppable RPM job is accepted again.
    service.queueJob(new ObdCommandJob(new RPMCommand()), true);
    assertEquals(1, service.jobsQueue.size());
  }

  /** The connect sequence holds the service's monitor while it waits on the queue. */
  @Test
  public void aJobQueuedWhileTheConnectSequenceWaitsOnTheQueueReachesIt() throws Exception {
    ObdGatewayService service = Robolectric.buildService(ObdGatewayService.class).create().get();
    ObdCommandJob job = new ObdCommandJob(new RPMCommand());
    CountDownLatch holding = new CountDownLatch(1);
    AtomicReference<ObdCommandJob> taken = new AtomicReference<>();
    Thread connect = new Thread(() -> {
      synchronized (service) {
        holding.countDown();
        try {
          taken.set(service.jobsQueue.take());
        } catch (InterruptedException e) {
        }
      }
    });
    connect.start();
    holding.await();
    // queueJob must reach the queue without the monitor the connect thread holds; otherwise taken
    // is still null after the 2 s join.
    Thread poll = new Thread(() -> service.queueJob(job, true));
    poll.start();
    try {
      connect.join(2000);
      assertSame(job, taken.get());
    } finally {
      // Interrupting ends a take that is still blocked, so a failing test doesn't hang the run.
      connect.interrupt();
      connect.join();
      poll.join();
    }
  }
}
