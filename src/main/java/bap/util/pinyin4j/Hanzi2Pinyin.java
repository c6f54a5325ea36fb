/*
 * Turns a Chinese string into a name by replacing each character that has a pinyin reading with
 * that reading. Readings are lowercase and toneless, ü is written as v, and each reading's first
 * letter is capitalized.
 */
package bap.util.pinyin4j;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Hanzi2Pinyin {
    public static String getClassName(String hanzi) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder name = new StringBuilder();
        // Characters are handled one at a time, so "学生名单" becomes "XueShengMingDan", and
        // characters without a reading pass through unchanged.
        for (char c : hanzi.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format is fixed above, so an invalid combination can only be a programming
                // error and is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                name.append(c);
            } else {
                // For characters with several readings, only the first one is used.
                name.append(Character.toUpperCase(readings[0].charAt(0))).append(readings[0].substring(1));
            }
        }
        return name.toString();
    }
}
