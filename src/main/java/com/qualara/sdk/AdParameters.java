/*
 * Holds, in static fields, the ad values an app sets once: app id, test flag, gender, postal and
 * area codes and birthday. Each setter stores its value as given, with no checks. Each getter
 * returns null, or false for test mode, until its setter runs.
 */
package com.qualara.sdk;

import java.util.Calendar;

/** The ad parameters an app sets once; every ad request reads them. */
public final class AdParameters {
	/**
	 * The constant names are lowercase, so name() returns male or female as written.
	 */
	public enum Gender {
		male,
		female
	}

	private static final String VERSION = "1.0";

	private static String appId;
	private static boolean testMode;
	private static Gender gender;
	private static String postalCode;
	private static String areaCode;
	private static Calendar birthday;

	private AdParameters() {
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender g) {
		gender = g;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String code) {
		postalCode = code;
	}

	public static String getAreaCode() {
		return areaCode;
	}

	public static void setAreaCode(String code) {
		areaCode = code;
	}

	public static Calendar getBirthday() {
		return birthday;
	}

	/**
	 * Keeps the caller's Calendar object itself, so changes made to it later show up through
	 * getBirthday.
	 */
	public static void setBirthday(Calendar day) {
		birthday = day;
	}
}
