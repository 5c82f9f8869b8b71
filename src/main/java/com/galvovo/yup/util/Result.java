package com.galvovo.yup.util;

/**
 * Outcome of an operation: success, or an error with its message.
 */
public class Result {

	/**
	 * A null message means success, and all successes share this instance.
	 */
	private static final Result SUCCESS = new Result(null);

	private final String message;

	private Result(String message) {
		this.message = message;
	}

	public static Result sucess() {
		return SUCCESS;
	}

	public static Result error(String message) {
		return new Result(message);
	}

	public boolean isError() {
		return message != null;
	}

	public String getMessage() {
		return message;
	}
}
