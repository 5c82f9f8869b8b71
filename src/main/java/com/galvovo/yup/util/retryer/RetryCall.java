/*
 * Value-returning action that may throw, retried by RetryUtils.invokeWithRetrying.
 */
package com.galvovo.yup.util.retryer;

public interface RetryCall<T> {

	public T perform() throws Exception;

}
