/*
 * Converts Chinese text to pinyin with pinyin4j one character at a time, keeping characters that
 * have no reading. Two methods return initials only; the third returns whole lowercase syllables
 * without tones.
 */
package com.mx.garrano.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanZiToPinYin {

    /**
     * 将汉字转换为首字母
     *
     * @param src
     * @return String
     */
    public static String converterToSpell(String src) {
        // Takes the first letter of each character's first reading, so a character with several
        // readings uses the first one listed: "张三" gives "zs". Characters for which pinyin4j
        // returns null are copied unchanged.
        String pinyinName = "";
        char[] nameChar = src.toCharArray();
        for (int i = 0; i < nameChar.length; i++) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i]);
            if (pinyins != null)
                pinyinName += pinyins[0].charAt(0);
            else
                pinyinName += nameChar[i];

        }
        return pinyinName;
    }

    /**
     * 将汉字转换为首字母
     *
     * @param src
     * @return String
     */
    public static String converterToFirstSpell(String src) {
        // Follows the same steps and gives the same result as converterToSpell.
        String pinyinName = "";
        char[] nameChar = src.toCharArray();

        for (int i = 0; i < nameChar.length; i++) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i]);
            if (pinyins != null)
                pinyinName += pinyins[0].charAt(0);
            else
                pinyinName += nameChar[i];
        }

        return pinyinName;
    }

    public static String converterToSpellEx(String src) {
        String pinyinName = "";
        char[] nameChar = src.toCharArray();
        // Lowercase output with no tone marks and ü written as v, so every syllable is plain ASCII
        // letters.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType( HanyuPinyinVCharType.WITH_V );
        for (int i = 0; i < nameChar.length; i++) {
            try {
                //匹配中文,非中文转换会转换成null
                if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    //如果是中文,多音字只取第一个拼音
                    String[] strs = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // Appends the full first reading, so "张3" gives "zhang3". Only characters from
                    // U+4E00 to U+9FA5 are converted.
                    pinyinName += strs[0];
                }else // 非中文直接追加
                {
                    pinyinName += Character.toString(nameChar[i]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
                // An invalid format combination ends the loop and returns what was built so far.
                break;
            }
        }

        return pinyinName;
    }

}
