package com.idgen.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out avatar colours: each call gives the next colour of a fixed palette, in turn.
 */
public class IdGenerator {

	private static final int[] PALETTE = {
			0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF039BE5,
			0xFF00897B, 0xFF7CB342, 0xFFFDD835, 0xFFFB8C00,
			0xFF6D4C41, 0xFF546E7A
	};

	public static class Counter {

		private static final AtomicInteger count = new AtomicInteger();

		public static int next() {
			return PALETTE[Math.floorMod(count.getAndIncrement(), PALETTE.length)];
		}
	}
}
