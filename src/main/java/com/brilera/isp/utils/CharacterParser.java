/*
 * Turns a string into pinyin through one shared instance. Each HanziToPinyin token of type 2
 * contributes its target text, and any other token its source text. A null or empty token list
 * yields an empty string.
 */
package com.brilera.isp.utils;

import java.util.ArrayList;

    public class CharacterParser {
    	
    	private static CharacterParser characterParser = new CharacterParser();
    	
    	/**
    	 * 获取一个单例对象
    	 */
    	public static CharacterParser  getInstance(){
    		return characterParser;
    	}
    	
        /**
         * 获取一个字符串的拼音
         * 
         * @param chs
         */
        public String getSelling(String chs) {
    		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chs);
    		StringBuilder sb = new StringBuilder();
    		if(tokens!=null&&tokens.size()>0){
    			for(HanziToPinyin.Token token:tokens){
    				if(2==token.type){
    					sb.append(token.target);
    				}else{
    					sb.append(token.source);
    				}
    			}
    		}
    		return sb.toString();
        }
    }
