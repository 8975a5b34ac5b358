package com.syleno.tools.general.android.development;

/**
 * State shared by every AndroidExt (the screen's density and size, whether the share thanks was
 * shown) and the texts and store addresses its handlers use.
 */
public final class AndroidExtConstants
{
	/**
	 * Defaults until the app sets its density and screen size; the setters store any value
	 * unchecked.
	 */
	public static float s_screenDensity = 1.0f;
	/**
	 * Public and mutable despite the constant-style names: setCameraWidth and setCameraHeight
	 * change them.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 800;
	
	//0 until the thank-you toast for sharing has been shown
	public static int s_stateShare = 0;
	public static final String SHARE_REPLY = "Thank you for sharing!";
	public static final String SHARE_TITLE = "Share via";
	
	public static final String FEEDBACK_EMAIL = "feedback@syleno.com";
	public static final String FEEDBACK_SUBJECT = " feedback";
	
	public static final String RATE_TITLE = "Rate this app";
	public static final String RATE_MSG = "Enjoying it? Please take a moment to rate it in the store.";
	public static final String DOWNLOAD_TITLE = "Get our app";
	public static final String DOWNLOAD_MSG = "Would you like to download our free app from the store?";
	
	//Store addresses
	public static final String MARKET_DETAILS = "market://details?id=";
	/**
	 * Each market address gets a package or publisher name appended, e.g. MARKET_PUBLISHER +
	 * PUBLISHER.
	 */
	public static final String MARKET_PUBLISHER = "market://search?q=pub:";
	/**
	 * The share text uses this web form, followed by the app's package name.
	 */
	public static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
	public static final String PUBLISHER = "Syleno";
	//The app that the download button and dialog promote
	public static final String PROMOTED_APP_PACKAGE = "com.syleno.tools";
	
	private AndroidExtConstants()
	{
	}
	
	public static void setScreenDensity(float p_density)
	{
		s_screenDensity = p_density;
	}
	
	public static void setCameraWidth(int p_width)
	{
		CAMERA_WIDTH = p_width;
	}
	
	public static void setCameraHeight(int p_height)
	{
		CAMERA_HEIGHT = p_height;
	}
}
