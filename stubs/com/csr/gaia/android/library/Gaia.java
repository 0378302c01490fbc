// Stand-in for CSR's com.csr.gaia.android.library.Gaia (CSR GAIA Android library): protocol constants.
package com.csr.gaia.android.library;

public final class Gaia {
	/** Status of an acknowledgement, carried in the first payload byte (GAIA status codes 0..7). */
	public enum Status {
		SUCCESS, NOT_SUPPORTED, NOT_AUTHENTICATED, INSUFFICIENT_RESOURCES, AUTHENTICATING, INVALID_PARAMETER,
		INCORRECT_STATE, IN_PROGRESS;

		public static Status valueOf(int code) {
			Status[] all = values();
			return code >= 0 && code < all.length ? all[code] : null;
		}
	}
}
