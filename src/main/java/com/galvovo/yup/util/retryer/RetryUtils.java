/*
 * Runs a task for up to times + 1 attempts, returning on the first success or rethrowing the last
 * exception; value calls reuse this through a holder array.
 */
package com.galvovo.yup.util.retryer;

import java.util.logging.Logger;

public class RetryUtils {

	private final static Logger log = Logger.getLogger(RetryUtils.class.getName());

	public static void performWithRetrying(int times, RetryTask retryTask) throws Exception {
		Exception lastException = null;
		// i == -1 is the initial attempt; the following ones are retries
		for (int i = -1; i < times; i++) {
			try {
				if (i >= 0) {
					log.warning("Retrying task... attempt " + (i + 1) + " of " + times);
				}
				retryTask.perform();
				return;
			} catch (Exception e) {
				lastException = e;
			}
		}
		// With times 2, three failed attempts rethrow the third exception.
		throw lastException;
	}

	public static <T> T invokeWithRetrying(int times, final RetryCall<T> retryCall) throws Exception {
		// A one-element array lets the anonymous task hand its result back.
		final Object[] holder = new Object[]{null};
		performWithRetrying(times, new RetryTask() {
			@Override
			public void perform() throws Exception {
				holder[0] = retryCall.perform();
			}
		});
		return (T) holder[0];
	}

}
