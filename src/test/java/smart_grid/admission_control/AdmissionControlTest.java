/*
 * Checks the admission control's parts one at a time: a bucket class's token cap and byte space,
 * how the main bucket shares tokens between classes, green and red marking, and which packet a
 * full control queue drops.
 */
package smart_grid.admission_control;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import smart_grid.dms.MonitoringSystem.SmartGridPriorityLevel;

class AdmissionControlTest {

	@Test
	void bucketClassCapsItsSpaceAndIgnoresTooLargeConsumption() {
		BucketClass b = new BucketClass("control", 4, 200);
		for(int i = 0; i < 4; i++){
			assertTrue(b.addToken());
		}
		// A fifth token is refused and counted as dropped.
		assertFalse(b.addToken());
		assertTrue(b.isFull());
		assertEquals(1, b.getCptDroppedTokens());

		// Four tokens of 200 bytes give 800 bytes, so consuming 900 is ignored while consuming 300
		// leaves 500.
		b.consume(900);
		assertEquals(800, b.getSpace());
		b.consume(300);
		assertEquals(500, b.getSpace());
		// 601 bytes plus another 200-byte token would pass the 800-byte cap.
		b.setSpace(601);
		assertFalse(b.hasSpaceForAnotherToken());
	}

	@Test
	void mainTokenBucketHandsTokensToClassesInTheirShares() throws Exception {
		// one byte a token, so the space of a class counts its tokens
		MainTokenBucket t = new MainTokenBucket("map-1", 50, 1, 0.5, "test");
		t.addClass("small", 10);
		t.addClass("large", 40);
		t.start();
		Thread.sleep(300);
		// Ends the bucket's loop, and join waits for it so the counts below no longer move.
		t.allDone = true;
		t.join();

		int small = tokens(t, "small");
		int large = tokens(t, "large");
		assertTrue(small >= 2, "small got " + small);
		// Shares of 40 and 10 should give large four times small, within 4 tokens to allow for
		// timing.
		assertTrue(Math.abs(large - 4 * small) <= 4, "small " + small + ", large " + large);
	}

	private static int tokens(MainTokenBucket t, String name) {
		int n = 0;
		// Counts the largest amount that canConsume still accepts for the class.
		while(t.canConsume(name, n + 1)){
			n++;
		}
		return n;
	}

	@Test
	void markPacketIsGreenWhileTheClassHasSpaceThenRed() throws Exception {
		UberAdaptiveAdmissionControl ac = new UberAdaptiveAdmissionControl("test");
		ac.addBucket("map-7", 70);	// its first token, 200 bytes, goes to control at once
		// Gives the bucket's thread time to hand out that first token.
		Thread.sleep(500);
		try {
			QueuedPacket first = packet(7, SmartGridPriorityLevel.ONE, "");
			ac.markPacket(first);
			assertEquals("green", first.getColor());
			QueuedPacket second = packet(7, SmartGridPriorityLevel.ONE, "");
			// The first 150-byte packet used 150 of the 200 bytes, leaving too little for a
			// second.
			ac.markPacket(second);
			assertTrue(second.isRed());
		} finally {
			ac.removeBucket("map-7");
		}
	}

	@Test
	void enqueueOnAFullQueueDropsRedThenLowerPriorityThenTheArrivingPacket() {
		UberAdaptiveAdmissionControl ac = new UberAdaptiveAdmissionControl("test");
		ac.addBucket("map-8", 70);
		try {
			MyPriorityQueue q = ac.controlQueue;
			// Nine green packets and one red packet fill the queue, which holds ten.
			for(int i = 0; i < 9; i++){
				ac.enqueue(packet(8, SmartGridPriorityLevel.ONE, "green"));
			}
			ac.enqueue(packet(8, SmartGridPriorityLevel.ONE, "red"));
			assertTrue(q.isFull());

			// a queued red packet gives way
			QueuedPacket low = packet(8, SmartGridPriorityLevel.THREE, "green");
			ac.enqueue(low);
			assertNull(q.nextRedPacket());
			assertEquals(10, q.size());

			// a red arriving packet is dropped
			ac.enqueue(packet(8, SmartGridPriorityLevel.ONE, "red"));
			assertNull(q.nextRedPacket());

			// else a queued lower-priority packet gives way
			QueuedPacket high = packet(8, SmartGridPriorityLevel.ONE, "green");
			ac.enqueue(high);
			assertNull(q.findLowerPriorityPacket(high));
			assertEquals(10, q.size());

			// else the arriving packet is dropped
			ac.enqueue(packet(8, SmartGridPriorityLevel.THREE, "green"));
			assertNull(q.findLowerPriorityPacket(high));
			assertEquals(10, q.size());
		} finally {
			ac.removeBucket("map-8");
		}
	}

	private static QueuedPacket packet(int mapId, SmartGridPriorityLevel level, String color) {
		QueuedPacket p = new QueuedPacket("control", "127.0.0.1", 44444, "m", level, mapId, 150);
		p.setColor(color);
		return p;
	}
}
