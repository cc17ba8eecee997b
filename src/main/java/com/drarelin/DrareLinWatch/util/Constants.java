/*
 * Shared constants: the dictionary file name, a limit of 15 suggestions, an empty label, and the
 * title, button and error texts used in alerts.
 */
package com.drarelin.DrareLinWatch.util;

public class Constants {

	public static final String DICTIONARY_NAME = "worddb.sqlite";
	public static final int MAX_SUGGESTION = 15;

	public static final String LABLE_BLANK = "";
	
	public static final String ERROR_FILE_NOTE_FOUND = "File Not Found";
	public static final String ALERT_TITLE =  "DrareLin";
	public static final String ALERT_OK = "Ok";
	public static final String ALERT_CANCLE = "Cancle";
	
	public static final String ERROR_DATABASE = "Unable to create database";
	public static final String ERROR_DATABASE_COPY = "Error copying database";

}
