/*
 * Maps short text smileys to drawable icons and to emoji characters. initSmileys fills two
 * parallel public lists, where index i of emojiTexts matches index i of emojiIcons. It also fills
 * a pattern-to-icon map, which toSpannable uses to draw icons over matching text, and a
 * text-to-character map, which convertToEmoji uses to replace the text. Until initSmileys has run,
 * both maps are empty and text comes back unchanged.
 */
package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.welnelin.cubamessengerapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmojiUtils {

    private static final String LOG_TAG = "CMAPP_" + EmojiUtils.class.getSimpleName();

    /**
     * The lists are synchronized wrappers. The two maps below are plain HashMaps.
     */
    public static List emojiTexts = Collections.synchronizedList(new ArrayList());
    public static List emojiIcons = Collections.synchronizedList(new ArrayList());

    /**
     * Keys are quoted Patterns and values are drawable resource ids.
     */
    private static final Map emojiPatterns = new HashMap<>();
    /**
     * Keys are smiley texts and values are code point strings.
     */
    private static final Map emojiCodes = new HashMap<>();

    public static void initSmileys( Context context) {

        // Exactly 30 smileys are registered here, which reaches the cap in addSmiley, so a
        // repeated call adds nothing through addSmiley.
        addSmiley(context, ":)", R.mipmap.x_emoji_1f600, String.valueOf(Character.toChars(0x1F603)));
        addSmiley(context, ":0+", R.mipmap.x_emoji_1f602, String.valueOf(Character.toChars(0x1F602)));
        addSmiley(context, ">:+", R.mipmap.x_emoji_1f606, String.valueOf(Character.toChars(0x1F606)));
        addSmiley(context, ";)", R.mipmap.x_emoji_1f609, String.valueOf(Character.toChars(0x1F609)));
        addSmiley(context, ":#", R.mipmap.x_emoji_1f61b, String.valueOf(Character.toChars(0x1F61B)));
        addSmiley(context, "-_0", R.mipmap.x_emoji_1f61c, String.valueOf(Character.toChars(0x1F61C)));
        addSmiley(context, ":(", R.mipmap.x_emoji_1f61e, String.valueOf(Character.toChars(0x1F61E)));
        addSmiley(context, "-:[", R.mipmap.x_emoji_1f61f, String.valueOf(Character.toChars(0x1F61F)));
        addSmiley(context, ":-(", R.mipmap.x_emoji_1f62a, String.valueOf(Character.toChars(0x1F62A)));
        addSmiley(context, "0:+", R.mipmap.x_emoji_1f62f, String.valueOf(Character.toChars(0x1F62F)));
        addSmiley(context, "-_-", R.mipmap.x_emoji_1f60f, String.valueOf(Character.toChars(0x1F60F)));
        addSmiley(context, "8|", R.mipmap.x_emoji_1f60e, String.valueOf(Character.toChars(0x1F60E)));
        addSmiley(context, "<:-", R.mipmap.x_emoji_1f62c, String.valueOf(Character.toChars(0x1F62C)));
        addSmiley(context, "<0+", R.mipmap.x_emoji_1f618, String.valueOf(Character.toChars(0x1F618)));
        addSmiley(context, ".|", R.mipmap.x_emoji_1f634, String.valueOf(Character.toChars(0x1F634)));
        addSmiley(context, ">:]", R.mipmap.x_emoji_1f607, String.valueOf(Character.toChars(0x1F607)));
        addSmiley(context, ">:[", R.mipmap.x_emoji_1f621, String.valueOf(Character.toChars(0x1F621)));
        addSmiley(context, "3:]", R.mipmap.x_emoji_1f608, String.valueOf(Character.toChars(0x1F608)));
        addSmiley(context, "<3", R.mipmap.x_emoji_2665, String.valueOf(Character.toChars(0x2665)));
        addSmiley(context, "<_>", R.mipmap.x_emoji_1f48b, String.valueOf(Character.toChars(0x1F48B)));
        addSmiley(context, "<.>", R.mipmap.x_emoji_1f339, String.valueOf(Character.toChars(0x1F339)));
        addSmiley(context, ";*;", R.mipmap.x_emoji_1f44f, String.valueOf(Character.toChars(0x1F44F)));
        addSmiley(context, "-V=", R.mipmap.x_emoji_1f4b0, String.valueOf(Character.toChars(0x1F4B0)));
        addSmiley(context, "->-", R.mipmap.x_emoji_2708, String.valueOf(Character.toChars(0x2708)));
        addSmiley(context, "-+=", R.mipmap.x_emoji_1f3b6, String.valueOf(Character.toChars(0x1F3B6)));
        addSmiley(context, "(.)", R.mipmap.x_emoji_1f389, String.valueOf(Character.toChars(0x1F389)));
        addSmiley(context, ".-*", R.mipmap.x_emoji_1f382, String.valueOf(Character.toChars(0x1F382)));
        addSmiley(context, "-<=", R.mipmap.x_emoji_1f37a, String.valueOf(Character.toChars(0x1F37A)));
        addSmiley(context, ".>*", R.mipmap.x_emoji_1f379, String.valueOf(Character.toChars(0x1F379)));
        addSmiley(context, "(v)", R.mipmap.x_emoji_2615, String.valueOf(Character.toChars(0x2615)));

        // "<:+" goes only into the pattern map. It is drawn as an icon but is absent from the
        // lists and is never converted by convertToEmoji.
        emojiPatterns.put(Pattern.compile(Pattern.quote("<:+")), R.mipmap.x_emoji_1f617);
    }

    private static void addSmiley(Context context, String emojiText, int emojiIcon, String code) {

        // Once 30 texts are listed, later calls register nothing, including the pattern and the
        // code.
        if (emojiTexts.size() < 30) {

            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append(emojiText);

            ImageSpan is = new ImageSpan(context, emojiIcon);

            builder.setSpan(is, 0, emojiText.length(), 0);

            // Pattern.quote makes characters such as ( ) | + * . literal. Without it, "8|" would
            // parse as an alternation.
            emojiPatterns.put(Pattern.compile(Pattern.quote(emojiText)), emojiIcon);

            try {

                emojiTexts.add(emojiText);
                emojiIcons.add(emojiIcon);

            } catch (Exception e) {

                AppLogger.logException(LOG_TAG, e);
            }

            emojiCodes.put(emojiText, code);
        }
    }

    /**
     * Each match of each pattern gets its own 20 dp square ImageSpan, aligned to the bottom and
     * laid over the original characters, so the text itself is kept. Where matches overlap, both
     * spans are set, and the order depends on HashMap iteration.
     */
    public static SpannableStringBuilder buildSpannable( Context context, String text, Map patterns) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(text);

        // 20 dp converted to pixels. For example, a density of 2.0 gives 40 px.
        int iconSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics() );

        Iterator entryIterator = patterns.entrySet().iterator();

        while (entryIterator.hasNext()) {

            Map.Entry <Pattern, Integer> entry = (Map.Entry)entryIterator.next();

            Matcher matcher = entry.getKey().matcher(text);

            while (matcher.find()) {

                // A drawable is fetched per match, and each one gets its own bounds and span.
                Drawable icon = context.getResources().getDrawable( (int)entry.getValue());

                if ( icon != null){

                    icon.setBounds( 0, 0, iconSize, iconSize);

                    builder.setSpan( new ImageSpan( icon, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), 0);

                }else
                    AppLogger.log( LOG_TAG, "smileDrawable IS NULL");

            }
        }

        return builder;
    }

    public static SpannableStringBuilder toSpannable( Context context, String text) {

        return buildSpannable(context, text, emojiPatterns);
    }

    /**
     * Uses plain String.replace rather than regex, once per registered smiley, in map iteration
     * order. For example, ";)" becomes the character built from 0x1F609.
     */
    public static String convertToEmoji( String text){

        Iterator entryIterator = emojiCodes.entrySet().iterator();

        while (entryIterator.hasNext()) {

            Map.Entry <String, String> entry = (Map.Entry)entryIterator.next();

            text = text.replace(entry.getKey(), entry.getValue());
        }

        return text;
    }

}
