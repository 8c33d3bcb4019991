/*
 * Fixed tag strings; a lookup by tag finds a screen only if it was added under the same string.
 */
package com.selterel.fornogas.CommonUtils;

/**
 * Tags under which HomePageActivity puts its screens in the container.
 */
public class Constants {

	public static final String PROFILE_MENU_FRAGMENT_TAG = "profile menu";
	public static final String PROFILE_SCANNING_FRAGMENT_TAG = "profile scanning";
}
