/*
 * Returns text looked up by field name through reflection, with numbered %N$s placeholders filled
 * from arguments. A lazily built singleton also keeps a Context and a directory path under the
 * app's files directory.
 */
package com.fentenix.pay.mobile.iapppaysecservice.res2jar;

import android.content.Context;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;

public class StringResources {
	
	private static final String TAG = StringResources.class.getSimpleName();

	private static StringResources instance;
	
	private Context context;
	
	@SuppressWarnings("unused")
	private String basePath = "";

	private StringResources(Context context) {
		this.context = context;
		
		this.basePath = context.getFilesDir().getAbsolutePath() + File.separator + "fentenix" + File.separator;
	}

	/**
	 * Only the first call's Context is kept; later calls get the same instance whatever they pass.
	 */
	public static synchronized StringResources getInstance(Context context) {
		if (instance == null) {
			instance = new StringResources(context);
		}
		return instance;
	}

	
	public static String getString(String resName, Object... params) {
		String res = "";
		try {
			// Any failure here, such as no such class or field or a null argument, is logged, and
			// the method returns an empty string.
			Field f = Class.forName("com.fentenix.pay.mobile.iapppaysecservice.res2jar.String_List").getField(resName);
			res = f.get(f.getName()).toString();
            if(params != null && params.length>0){
                int index = 1;
                int len = params.length;
                // Fills %1$s, %2$s and so on in order, while a single-digit placeholder remains
                // and arguments are left; "Pay %1$s to %2$s" with ("5", "shop") gives "Pay 5 to
                // shop".
                while ((res.matches("(\n|.)*%\\d\\$s(\n|.)*")) && index<=len) {
                    res = res.replaceFirst("%"+index+"\\$s", Matcher.quoteReplacement(params[index-1].toString()));
                    index ++;
                }
            }		} catch (Exception e) {
			DebugLogger.log("not fount string: "+resName);
			return "";
		}
		return res;
	}

}
