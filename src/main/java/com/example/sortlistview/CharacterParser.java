/*
 * Converts text to toneless lower-case pinyin one character at a time through pinyin4j, using a
 * single shared instance whose output format is fixed in its private constructor. Each character
 * is looked up on its own, without context. A character with several readings therefore always
 * gets the same one: the override map's reading when it is listed, else pinyin4j's first.
 * Characters with no reading are copied through unchanged.
 */
package com.example.sortlistview;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Turns Chinese text into its pinyin (lower case, no tones); other characters are kept. */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	/** Characters whose first pinyin4j reading is not the one city names use (重庆, 长沙, 长春, 厦门). */
	private final Map<Character, String> cityReadings = new HashMap<Character, String>();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		cityReadings.put('重', "chong");
		cityReadings.put('长', "chang");
		cityReadings.put('厦', "xia");
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** e.g. "北京" gives "beijing"; a character with several readings takes its city reading, else its first one. */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			// A format error is swallowed, so pinyin stays null and the character is kept as is.
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// The override is checked before the lookup result, so "重庆" yields "chongqing".
			if (cityReadings.containsKey(c))
				sb.append(cityReadings.get(c));
			else if (pinyin != null && pinyin.length > 0)
				sb.append(pinyin[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
