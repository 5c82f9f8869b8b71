/*
 * Tracks a named readiness flag that starts unset and throws a RuntimeException naming it when
 * checked while unset.
 */
package com.galvovo.yup.util;

public class ReadyStateChecker {

	private final String name;
	private boolean ready = false;

	public ReadyStateChecker(String name) {
		this.name = name;
	}

	public void informReady() {
		ready = true;
	}

	public void informNotReady() {
		ready = false;
	}

	public void checkIsReady() {
		if (!ready) {
			throw new RuntimeException(name + " is not ready yet!");
		}
	}

}
