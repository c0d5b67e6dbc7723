/*
 * Stand-in for the AdWhirl SDK's AdWhirlTargeting: keeps the targeting it is given, for ad
 * networks that are not here.
 */
package com.adwhirl;

import java.util.Set;

public class AdWhirlTargeting {
	public enum Gender { UNKNOWN, MALE, FEMALE }

	static int age;
	static Gender gender = Gender.UNKNOWN;
	static Set<String> keywordSet;
	static String postalCode;
	static boolean testMode;

	public static void setAge(int age) {
		AdWhirlTargeting.age = age;
	}

	public static void setGender(Gender gender) {
		AdWhirlTargeting.gender = gender;
	}

	public static void setKeywordSet(Set<String> keywordSet) {
		AdWhirlTargeting.keywordSet = keywordSet;
	}

	public static void setPostalCode(String postalCode) {
		AdWhirlTargeting.postalCode = postalCode;
	}

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}
}
