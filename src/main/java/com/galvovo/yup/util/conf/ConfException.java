/*
 * Unchecked exception wrapping failures in configuration handling, such as a listener's.
 */
package com.galvovo.yup.util.conf;

public class ConfException extends RuntimeException {

	public ConfException() {
	}
	public ConfException(Throwable e) {
		super(e);
	}

}
