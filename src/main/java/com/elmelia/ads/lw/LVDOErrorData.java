package com.elmelia.ads.lw;

/**
 * This class contains the references of the Error data variables.
 *
 */

public class LVDOErrorData { 

	/** The error code. */
	private String errorCode;
	
	/** The error message. */
	private String errorMessage;
	
	/**
	 * Returns the error code.
	 *
	 * @return the error code
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Sets the error code.
	 *
	 * @param errorCode
	 *            the new error code
	 */
	public LVDOErrorData setErrorCode(String errorCode) {
		// Returns this so the setters can be chained.
		this.errorCode = errorCode;
		return this;
	}
	
	/**
	 * Returns the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Sets the error message.
	 *
	 * @param errorMessage
	 *            the new error message
	 */
	public LVDOErrorData setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Unset fields print as "null".
		return new StringBuilder().append("Error Code: ").append(this.errorCode).append(" Reason: ").append(this.errorMessage).toString();
	}
	
}
