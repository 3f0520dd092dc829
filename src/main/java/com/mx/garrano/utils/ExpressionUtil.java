/*
 * Turns emoticon codes in text into images or descriptions. A code matches `pattern`: an open
 * bracket, the letter f, three digits and a close bracket, such as "[f012]". The static
 * dealExpression overloads take the text between the brackets and look it up by reflection as a
 * field of R.drawable. They then place an ImageSpan built from that resource id over the code, and
 * the getExpressionString and setExpression helpers wrap them. The instance methods work
 * separately: on first use they load paired keys and strings from the expression XML resource, and
 * replaceContent2Des swaps each key found in a text for its paired string.
 */
package com.mx.garrano.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.mx.garrano.R;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：表情工具类
 *
 */

public class ExpressionUtil {
    /**
     * Filled from the text of "key" tags in document order; the entry at position i is paired with
     * the entry at position i of expressionStrings.
     */
    private ArrayList<String> expressionKeys;
    private ArrayList<String> expressionStrings;
    /**
     * Compiled case-insensitively below; any match is exactly six characters long, which
     * dealExpression on an EditText relies on.
     */
    public static String pattern = "\\[f\\d{3}\\]";

    /**
     * Returns positions in the key list, not in the text, in key order; a key that occurs several
     * times in content is listed once.
     */
    private ArrayList<Integer> findExpressionIndexes(Context context, String content) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        ensureKeysLoaded(context);
        for (int i = 0; i < expressionKeys.size(); i++) {
            if (content.contains(expressionKeys.get(i))) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Reloads whenever the list is null or empty, so an XML with no "key" tags is parsed again on
     * every call.
     */
    private void ensureKeysLoaded(Context context) {
        if (expressionKeys == null || expressionKeys.size() == 0) {
            loadExpressionXml(context);
        }
    }

    /**
     * Parses the whole XML again, which also replaces the key list.
     */
    private void ensureStringsLoaded(Context context) {
        if (expressionStrings == null || expressionStrings.size() == 0) {
            loadExpressionXml(context);
        }
    }

    /**
     * START_DOCUMENT creates both lists afresh, so a reload replaces earlier entries rather than
     * appending to them. nextText returns the element's text and leaves the parser on its end tag.
     * On a parse or resource error the stack trace is printed and the lists keep whatever was read
     * before the failure.
     */
    private void loadExpressionXml(Context context) {
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.expression);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    expressionKeys = new ArrayList<String>();
                    expressionStrings = new ArrayList<String>();
                    break;
                }
                case XmlPullParser.START_TAG: {
                    if ("key".equals(parser.getName())) {
                        expressionKeys.add(parser.nextText());
                    } else if ("string".equals(parser.getName())) {
                        expressionStrings.add(parser.nextText());
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    break;
                }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each key present in source, replaces every occurrence with the string at the same
     * position. Keys are applied in list order, so a replacement string that contains a later key
     * gets replaced again.
     */
    public String replaceContent2Des(Context context, String source) {
        String target = source;
        ArrayList<Integer> indexes = findExpressionIndexes(context, source);
        // Keys were already loaded by findExpressionIndexes; this parses again only if the string
        // list came out empty.
        ensureStringsLoaded(context);
        for (int i = 0; i < indexes.size(); i++) {
            int index = indexes.get(i);
            target = target.replace(expressionKeys.get(index), expressionStrings.get(index));
        }

        return target;
    }

    /**
     * 描述：处理表情
     *
     * @param context
     * @param spannableString
     * @param patten
     * @param start
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws IllegalAccessException, NoSuchFieldException {
        // Each match is handled in turn on the same spannable, so spans from earlier matches stay
        // in place if a later one throws.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            Class<R.drawable> clazz = R.drawable.class;
            // Strips the brackets: "[f012]" gives field name "f012". A name with no such field
            // throws NoSuchFieldException out of the method and stops the loop.
            Field field = clazz.getDeclaredField(key.substring(1, key.length() - 1));
            // The static field is read with a null receiver, and its value is parsed back to an
            // int through its string form.
            int resId = Integer.parseInt(field.get(null).toString());//通过上面匹配得到的字符串来生成图片资源id
            if (resId != 0) {
                ImageSpan imageSpan = null;
                // A start of 0 selects a Drawable bounded to its intrinsic width and height. Any
                // other value decodes the resource as a Bitmap instead.
                if (start == 0) {
                    Drawable drawable = context.getResources().getDrawable(resId);//得到drawable对象，即表情图片
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    imageSpan = new ImageSpan(drawable);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    imageSpan = new ImageSpan(bitmap);
                }
                // The span covers the whole code, so its six characters render as one image.
                // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the span.
                int end = matcher.start() + key.length();
                //将该图片替换字符串中规定的位置中
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 描述：处理文本框表情
     *
     * @param context
     * @param editText
     * @param selection
     * @param start
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     */
    public static void dealExpression(Context context, EditText editText, int selection, int start)
            throws IllegalAccessException, NoSuchFieldException {
        // Matching runs on a String snapshot. Each replacement deletes and reinserts the same six
        // characters, so the snapshot's offsets keep lining up with the live text.
        String source = editText.getText().toString();
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(source);
        while (matcher.find()) {
            String key = matcher.group();
            Class<R.drawable> clazz = R.drawable.class;
            Field field = clazz.getDeclaredField(key.substring(1, key.length() - 1));
            int resId = Integer.parseInt(field.get(null).toString());//通过上面匹配得到的字符串来生成图片资源id
            if (resId != 0) {
                ImageSpan imageSpan = null;
                if (start == 0) {
                    Drawable drawable = context.getResources().getDrawable(resId);//得到drawable对象，即表情图片
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    imageSpan = new ImageSpan(drawable);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    imageSpan = new ImageSpan(bitmap);
                }
                int end = matcher.start() + key.length();
                SpannableString spannableString = new SpannableString(key);
                // The range 0 to 6 covers the whole key, since every match is six characters long.
                spannableString.setSpan(imageSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // 将文本框中从start到end的字段用spannableString来替代
                editText.getText().delete(matcher.start(), end);
                editText.getText().insert(matcher.start(), spannableString);
                // A cursor that falls inside a code moves to the code's end. For example, with a
                // code at 4..10 and a selection of 7, the selection becomes 10.
                if (selection > matcher.start() && selection < end) {
                    selection = end;
                }
            }
        }
        // Applied once after all matches, using the possibly moved selection.
        editText.setSelection(selection);
    }

    /**
     * Looks up resource ids for codes f000 to f106 by field name. Index 7 gives "f007", 42 gives
     * "f042" and 105 gives "f105". A missing field prints its error and leaves 0 at that index.
     */
    public static int[] getExpressRcIds() {
        int[] rc_id = new int[107];
        for (int i = 0; i < rc_id.length; i++) {
            Field f = null;
            try {
                String dds;
                if (i < 10) {
                    dds = "f00" + i;
                } else if (i < 100) {
                    dds = "f0" + i;
                } else {
                    dds = "f" + i;
                }
                f = R.drawable.class.getDeclaredField(dds);
                int id = Integer.parseInt(f.get(null).toString());//通过上面匹配得到的字符串来生成图片资源id
                rc_id[i] = id;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return rc_id;
    }

    // ==========================获取带表情的字符串======================================

    public static SpannableString getExpressionString(Context context, Editable editable, int start) {
        // Copies the text together with its spans, so the caller's Editable itself gets no new
        // spans.
        SpannableString spannableString = new SpannableString(editable);
        Pattern sinaPatten = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // Any exception is swallowed. The result then has image spans for matches before the
        // failing code and plain text from there on.
        try {
            dealExpression(context, spannableString, sinaPatten, start);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * Same as the Editable overload, starting from a plain string.
     */
    public static SpannableString getExpressionString(Context context, String str, int start) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, start);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * 描述：设置表情
     */
    public static void setExpression(Context context, EditText editText, String message, int cursor) {
        // Always uses the Drawable form by passing start 0.
        SpannableString spannableString = new SpannableString(message);
        Pattern sinaPatten = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
        }
        // Inserts at cursor, then places the cursor just after the inserted text. A six-character
        // message inserted at cursor 3 leaves the selection at 9.
        editText.getText().insert(cursor, spannableString);
        Selection.setSelection(editText.getText(),
                spannableString.length() + cursor);
    }
}
