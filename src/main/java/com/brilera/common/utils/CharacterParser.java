/*
 * Converts a string to pinyin text through one shared instance, handing the split to HanziToPinyin
 * and joining each token's target or source in order.
 */
package com.brilera.common.utils;

import java.util.ArrayList;

public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {


        return characterParser;
    }

    /**
     * Tokens are joined with no separator, and a null or empty token list yields an empty string.
     */
    public String getSelling(String chs) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chs);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2 tokens carry a pinyin target; others keep their source text
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }

        return  sb.toString();
    }
}
