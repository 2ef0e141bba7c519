package com.tornedex.entity;

import java.io.Serializable;

/**
 * Status and message that every reply of the back end carries; the Ack classes extend it.
 */
public class ResponseMessage implements Serializable {
	/**
	 * Callers take 1 as success. An unset status reads 0, which counts as failure.
	 */
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
