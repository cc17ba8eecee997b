package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses popup key definitions from XML resources by traversing the file structure.
 *
 * 1. Expected structure:
 * 		ex.- <dict>
 * 		       	<key>...</key>
 * 		       	<string>...</string>
 * 		       	<string>...</string>
 * 		     </dict>
 *
 * 2. Every <string> following a <key> is collected into a list which is stored in the map under that key.
 *
 * 3. The "i" counter keeps track of how many top-level dictionaries have been parsed.
 *
 * 4. Strings of the form ":-)" followed by a hex offset are turned into the matching emoji.
 */
public class ResourceParserActivity {
	/**
	 * Resulting map layout:
	 *
	 * (MAP) valueList:[X, :-), :D, ... ]
	 * (MAP KEY/VALUE) map:{a=[X, :-), :D,... ], o = [X , ...] }
	 */

	final String TAG = "ResourceParserActivity";
	Context ctx;
	public static Map<String, ArrayList<String>> keyMaps; //MAIN MAP
	private static Map<String, ArrayList<String>> keyMapsEmoji;
	public static Map<String, ArrayList<String>> accentedKeyMaps;
	public Map<String, String> map = new HashMap<String, String>();
	public TextView selection;

	private Resources res;
	SharedPreferences settings;

	public ArrayList<String> valueList = null;
	public String TitleKey;

	/**
	 * The following instance variables (key/value) are used to parse keys
	 */
	public int i = 0; // Number of top-level dictionaries parsed so far
	public String key, value; //for the map

	/**
	 * Constructor, loads all key maps
	 *
	 * @param resource
	 * @param ctx
	 */
	public ResourceParserActivity( final Resources resource, Context ctx ) {
		this.res = resource;
		this.ctx = ctx;

		// Loading runs in the constructor, so every new instance rebuilds the static maps that all
		// instances share.
		loadKeyMaps();
	}//END OF CONSTRUCTOR

	/**
	 * Load all the keymaps into the static maps
	 */
	public void loadKeyMaps() {
		// Fresh map objects replace the static ones, so code still holding the earlier maps keeps
		// their old contents.
		keyMaps = new HashMap<>();
		keyMapsEmoji = new HashMap<>();
		accentedKeyMaps = new HashMap<>();

		// A failure in one file skips the files after it, and the map being filled keeps the pairs
		// stored before the error.
		try {

			keyMaps = getEventsFromAnXML(keyMaps, R.xml.popupkeys);
			keyMapsEmoji = getEventsFromAnXML(keyMaps, R.xml.popup_emoji);
			accentedKeyMaps = getEventsFromAnXML(accentedKeyMaps, R.xml.accentpopupkeys);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads key/string lists from an XML resource into the given map.
	 *
	 * @param map
	 * to insert or add to
	 * @param xmlFile
	 * to read from
	 * @return Map
	 * @throws XmlPullParserException, IOException
	 *
	 */
	private Map<String, ArrayList<String>> getEventsFromAnXML(Map<String, ArrayList<String>> map, final int xmlFile)
			throws XmlPullParserException, IOException {
		int eventType;
		boolean insideDict = false; // Indicates whether or not we are inside a "<dict>"
		// Set by a <dict> opened inside the outer one. While it is set, <key> text is ignored and
		// the inner </dict> stores the list.
		boolean insideDictReEntry = false; // TRACK IT IF INSIDE ANOTHER DICT
		boolean insideItem = false; // Indicates whether the last start tag was a "<key>"
		XmlResourceParser event = res.getXml(xmlFile);

		// Returns the type of current event
		eventType = event.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (event.getName().equals("dict")) {
					if (!insideDict) {
						insideDict = true;
						// This counter is never reset, so it counts outer dictionaries across all
						// three files read by this instance.
						i++; // increment b/c we have a new dictionary now!
					} else {
						insideDictReEntry = true; // nested <dict>
					}
				} else if (event.getName().equals("key")) {
					// Any tag other than <dict> clears this flag, so only text that comes straight
					// after <key> is taken as the key.
					insideItem = true;	// we now know the NEXT text is a KEY
				} else {
					if (event.getName().equals("string")) {

						//GET VALUE -< <string> [TEXT] </string>

						// Returns the next event's type.
						final int what = event.next();
						// After these next() calls the parser sits on </string>, and the loop's
						// own next() moves past it.
						if (what == XmlPullParser.TEXT) {
							value = event.getText();
							// Throw a parsing error if the text is not immediately followed by the closing tag
							if (event.next() != XmlPullParser.END_TAG) {
								throw new XmlPullParserException("event TEXT it must be immediately followed by END_TAG",
										event, null);
							}
						} else if (what == XmlPullParser.END_TAG) {
							// An empty <string/> still adds an empty entry to the list.
							value = ""; // b/c EMPTY STRING <- Text since event.next() came back END of the TAG
						} // what() closing if elseif tags

						// ":-)" followed by a hex offset selects an emoji starting at U+1F600
						if (value.startsWith(":-)") && (value.length() > 3)) {
							// Only text longer than ":-)" is converted, so a bare ":-)" stays as
							// the literal smiley. For example ":-)1F" becomes "1F", which maps to
							// U+1F61F.
							value = value.substring(3, value.length());
							// Offsets must be uppercase hex. An offset with no case here, such as
							// "1f", stays as the bare offset text with the prefix removed.
							switch (value) { // Unicode Char-> String
								case "0":
									value = "\uD83D\uDE00";
									break;
								case "1":
									value = "\uD83D\uDE01";
									break;
								case "2":
									value = "\uD83D\uDE02";
									break;
								case "3":
									value = "\uD83D\uDE03";
									break;
								case "4":
									value = "\uD83D\uDE04";
									break;
								case "5":
									value = "\uD83D\uDE05";
									break;
								case "6":
									value = "\uD83D\uDE06";
									break;
								case "7":
									value = "\uD83D\uDE07";
									break;
								case "8":
									value = "\uD83D\uDE08";
									break;
								case "9":
									value = "\uD83D\uDE09";
									break;
								case "A":
									value = "\uD83D\uDE0A";
									break;
								case "B":
									value = "\uD83D\uDE0B";
									break;
								case "C":
									value = "\uD83D\uDE0C";
									break;
								case "D":
									value = "\uD83D\uDE0D";
									break;
								case "E":
									value = "\uD83D\uDE0E";
									break;
								case "F":
									value = "\uD83D\uDE0F";
									break;
								case "10":
									value = "\uD83D\uDE10";
									break;
								case "11":
									value = "\uD83D\uDE11";
									break;
								case "12":
									value = "\uD83D\uDE12";
									break;
								case "13":
									value = "\uD83D\uDE13";
									break;
								case "14":
									value = "\uD83D\uDE14";
									break;
								case "15":
									value = "\uD83D\uDE15";
									break;
								case "16":
									value = "\uD83D\uDE16";
									break;
								case "17":
									value = "\uD83D\uDE17";
									break;
								case "18":
									value = "\uD83D\uDE18";
									break;
								case "19":
									value = "\uD83D\uDE19";
									break;
								case "1A":
									value = "\uD83D\uDE1A";
									break;
								case "1B":
									value = "\uD83D\uDE1B";
									break;
								case "1C":
									value = "\uD83D\uDE1C";
									break;
								case "1D":
									value = "\uD83D\uDE1D";
									break;
								case "1E":
									value = "\uD83D\uDE1E";
									break;
								case "1F":
									value = "\uD83D\uDE1F";
									break;
								case "20":
									value = "\uD83D\uDE20";
									break;
								case "21":
									value = "\uD83D\uDE21";
									break;
								case "22":
									value = "\uD83D\uDE22";
									break;
								case "23":
									value = "\uD83D\uDE23";
									break;
								case "24":
									value = "\uD83D\uDE24";
									break;
								case "25":
									value = "\uD83D\uDE25";
									break;
								case "26":
									value = "\uD83D\uDE26";
									break;
								case "27":
									value = "\uD83D\uDE27";
									break;
								case "28":
									value = "\uD83D\uDE28";
									break;
								case "29":
									value = "\uD83D\uDE29";
									break;
								case "2A":
									value = "\uD83D\uDE2A";
									break;
								case "2B":
									value = "\uD83D\uDE2B";
									break;
								case "2C":
									value = "\uD83D\uDE2C";
									break;
								case "2D":
									value = "\uD83D\uDE2D";
									break;
								case "2E":
									value = "\uD83D\uDE2E";
									break;
								case "2F":
									value = "\uD83D\uDE2F";
									break;
								case "30":
									value = "\uD83D\uDE30";
									break;
								case "31":
									value = "\uD83D\uDE31";
									break;
								case "32":
									value = "\uD83D\uDE32";
									break;
								case "33":
									value = "\uD83D\uDE33";
									break;
								case "34":
									value = "\uD83D\uDE34";
									break;
								case "35":
									value = "\uD83D\uDE35";
									break;
								case "36":
									value = "\uD83D\uDE36";
									break;
								case "37":
									value = "\uD83D\uDE37";
									break;
								case "38":
									value = "\uD83D\uDE38";
									break;
								case "39":
									value = "\uD83D\uDE39";
									break;
								case "3A":
									value = "\uD83D\uDE3A";
									break;
								case "3B":
									value = "\uD83D\uDE3B";
									break;
								case "3C":
									value = "\uD83D\uDE3C";
									break;
								case "3D":
									value = "\uD83D\uDE3D";
									break;
								case "3E":
									value = "\uD83D\uDE3E";
									break;
								case "3F":
									value = "\uD83D\uDE3F";
									break;
								case "40":
									value = "\uD83D\uDE40";
									break;
								case "41":
									value = "\uD83D\uDE41";
									break;
								case "42":
									value = "\uD83D\uDE42";
									break;
								case "45":
									value = "\uD83D\uDE45";
									break;
								case "46":
									value = "\uD83D\uDE46";
									break;
								case "47":
									value = "\uD83D\uDE47";
									break;
								case "48":
									value = "\uD83D\uDE48";
									break;
								case "49":
									value = "\uD83D\uDE49";
									break;
								case "4A":
									value = "\uD83D\uDE4A";
									break;
								case "4B":
									value = "\uD83D\uDE4B";
									break;
								case "4C":
									value = "\uD83D\uDE4C";
									break;
								case "4D":
									value = "\uD83D\uDE4D";
									break;
								case "4E":
									value = "\uD83D\uDE4E";
									break;
								case "4F":
									value = "\uD83D\uDE4F";
									break;
							}
						}

						// valueList is created only when top-level <key> text is read, so every
						// <string> must come after such a key.
						valueList.add(value);
					}
					insideItem = false; // any other tag ends the <key> state
				} // closing if elseif tags
			} else if (eventType == XmlPullParser.END_TAG) {
				if (event.getName().equals("dict")) {
					// Closing the outer dictionary stores nothing. Lists are stored only when an
					// inner </dict> closes, under the last top-level key.
					if (insideDict && !insideDictReEntry) {
						insideDict = false; // reset
					} else {
						// put back into our map in the form of a pair ( {[key][..value..]} )
						putValuesInsideMap(map, key, valueList);
						insideDictReEntry = false; // RESET iT
					}

				}

			} else if (eventType == XmlPullParser.TEXT) {

				if (insideItem) { // text of a <key></key>
					if (insideDict) {
						if (!insideDictReEntry) {
							// A repeated key replaces the earlier list when stored, including a
							// key already put into the same map from an earlier file.
							key = event.getText();
							valueList = new ArrayList<String>(); // RESET this LIST to hold & add a new set of Strings soon!
						} // if insideDictReEntry = T / F
					} // if insideDict = true
					insideItem = false; // We must set to FALSE since we're now OUT of the <key></key> elem
				} // if insideItem = true

			} // else if
			// Advance to the next event
			eventType = event.next();
		} // WHILE loop
		event.close();
		// This is the same map that was passed in, filled in place.
		return map;
	}

	/**
	 * Puts the key and its list of strings inside the map as a pair,
	 * with "X" inserted at the front of the list.
	 *
	 * @param map
	 * to insert the couple pair (key values)
	 * @param keyString
	 * as the pair's key
	 * @param arrayListValue
	 * as its value
	 */
	private void putValuesInsideMap(Map<String, ArrayList<String>> map, String keyString,
								   ArrayList<String> arrayListValue) {
		// This changes the passed list itself, so valueList also starts with "X", and every stored
		// list has "X" at index 0.
		arrayListValue.add(0,"X");
		map.put(keyString, arrayListValue);
	}

} //CLOSE CLASS
