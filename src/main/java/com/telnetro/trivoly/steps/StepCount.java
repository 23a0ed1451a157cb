/*
 * Step count paired with its creation time in epoch milliseconds.
 */
package com.telnetro.trivoly.steps;

public class StepCount {
	int steps;
	long timestamp = System.currentTimeMillis();
	public StepCount(int steps) {
		this.steps = steps;
	}

	public int getSteps() {
		return steps;
	}
}
