/*
 * Tests the enqueue modes of TaskDispatcher. hold blocks its worker on a latch and waits until
 * that task has started, so later tasks queue up instead of running. release queues an "end"
 * marker with AtLast and waits for it, which means every earlier task has run, then removes the
 * marker from the recorded order. stop sets stopped and notifies under the task queue's lock to
 * wake the worker after each test.
 */
package com.dalralio.bookmanager.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Where enqueue puts a task, seen in the order the one worker runs them while it is held busy. */
public class TaskDispatcherTest {
	final TaskDispatcher queue = new TaskDispatcher();
	final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	final CountDownLatch started = new CountDownLatch(1);
	final CountDownLatch gate = new CountDownLatch(1);

	final class Step extends NamedTask {
		final String name;
		final CountDownLatch done = new CountDownLatch(1);

		Step(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			ran.add(name);
			done.countDown();
		}

		@Override
		public String getTaskName() {
			return name;
		}
	}

	/** Keeps the worker busy until release, so what is queued meanwhile waits. */
	void hold() throws InterruptedException {
		queue.enqueue(new NamedTask() {
			@Override
			public void run() {
				started.countDown();
				try {
					// The 10 s limit frees the worker even if a test fails before opening the
					// gate.
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public String getTaskName() {
				return "hold";
			}
		}, RefreshType.AtLast);
		assertTrue(started.await(10, TimeUnit.SECONDS));
	}

	List<String> release() throws InterruptedException {
		Step end = new Step("end");
		queue.enqueue(end, RefreshType.AtLast);
		gate.countDown();
		assertTrue(end.done.await(10, TimeUnit.SECONDS));
		ran.remove("end");
		return ran;
	}

	@After
	public void stop() {
		synchronized (queue.taskQueue) {
			queue.stopped = true;
			queue.taskQueue.notifyAll();
		}
	}

	@Test
	public void atLastQueuesBehindAndAtFirstInFront() throws Exception {
		hold();
		queue.enqueue(new Step("a"), RefreshType.AtLast);
		queue.enqueue(new Step("b"), RefreshType.AtLast);
		// AtFirst puts c ahead of the waiting a and b.
		queue.enqueue(new Step("c"), RefreshType.AtFirst);
		assertEquals(Arrays.asList("c", "a", "b"), release());
	}

	@Test
	public void clearOtherDropsEveryWaitingTask() throws Exception {
		hold();
		queue.enqueue(new Step("a"), RefreshType.AtLast);
		queue.enqueue(new Step("b"), RefreshType.AtFirst);
		// ClearOther drops both waiting tasks, a and b, before queuing c.
		queue.enqueue(new Step("c"), RefreshType.ClearOther);
		assertEquals(Arrays.asList("c"), release());
	}

	@Test
	public void clearSelfSameMovesTheTaskBackAndNotRepeatKeepsItsPlace() throws Exception {
		hold();
		Step a = new Step("a");
		Step b = new Step("b");
		queue.enqueue(a, RefreshType.AtLast);
		queue.enqueue(b, RefreshType.AtLast);
		// ClearSelfSame removes a's waiting entry and queues it again behind b. NotRepeat adds
		// nothing for b, which is already waiting, so b keeps its place.
		queue.enqueue(a, RefreshType.ClearSelfSame);
		queue.enqueue(b, RefreshType.NotRepeat);
		// Another task of the same name is another task.
		queue.enqueue(new Step("a"), RefreshType.NotRepeat);
		assertEquals(Arrays.asList("b", "a", "a"), release());
	}
}
