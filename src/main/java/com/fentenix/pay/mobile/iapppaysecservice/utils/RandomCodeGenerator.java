/*
 * Builds a 24-character code, drawing each character with SecureRandom from alphabet.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.security.SecureRandom;

public final class RandomCodeGenerator {

	/**
	 * Other classes in this package can reassign this; the loop re-reads it on every draw.
	 */
	protected static String excludedChars="Mm";
	private static String alphabet = "ABcdEeFfGHhJKkiLMmNnpQqRrSsTtUuVvWwXxYyZ2345678";
	
	public static String generate(){  
        String sourceStr   = alphabet;  
        SecureRandom  random  = new SecureRandom();  
        StringBuilder pwd  = new StringBuilder("");  
        StringBuilder source = new StringBuilder(sourceStr);  
        for(int j=0; j < 24;++j){  
            int  index = random.nextInt(source.length());  
            char  c = source.charAt(index);  
            // An excluded character is still appended, but one copy of each excluded character is
            // then taken out of the pool. With "Mm", a code holds at most one M or m.
            if(excludedChars.indexOf(c) != -1){//check whether exists the char in the special string  
              for(int k=0; k < excludedChars.length(); k++ ){  
                  int replaceSet = source.indexOf(String.valueOf(excludedChars.charAt(k)));  
                  if(replaceSet != -1)//index ,if exist  
                    source.deleteCharAt(replaceSet);//delete;delete all index char   
              }  
            }  
            pwd.append(c);  
        }  
       return pwd.toString();  
    }
}
