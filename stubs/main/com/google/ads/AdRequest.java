package com.google.ads;

/** Stand-in for the AdMob SDK's ad request, which can't be had here: only its error type is used. */
public class AdRequest {
	public enum ErrorCode {
		/**
		 * The real AdMob enum has further error codes.
		 */
		NO_FILL
	}
}
