/*
 * Action without a result that may throw, retried by RetryUtils.performWithRetrying.
 */
package com.galvovo.yup.util.retryer;

public interface RetryTask {

	public void perform() throws Exception;

}
