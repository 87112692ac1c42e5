package com.oblezo.tls;

public interface ErrorListener {
	
	/**
	 * Notifies application about error.
	 * 
	 * @param e
	 *            a error reason
	 */
	void onError(Throwable e);
}
