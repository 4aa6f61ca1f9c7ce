/*
 * Holds one instance method that takes a duration string.
 */
package com.pridelio.maddj.util;

public class TimeUtils {
	
	public TimeUtils() {
		
	}	
	
	public String parseDuration(String youtubeDuration) {
		return youtubeDuration;
	}
}
