/*
 * match tests whether the whole text fits a regex, compiling the pattern on each call; a match on
 * only part of the text returns false.
 */
package com.drarelin.DrareLinWatch.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	public static boolean match(String txt, String rgx) {
		final Pattern matchingPattern = Pattern.compile(rgx);
		final Matcher matcher = matchingPattern.matcher(txt);
		return matcher.matches();
	}
	
}
