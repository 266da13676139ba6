/*
 * Looks up Android resource IDs by name at runtime instead of through a generated R class. Each
 * typed getter passes a fixed resource type to one private lookup. getString and getStringArray
 * feed that lookup's result straight into the matching Resources accessor.
 */
package com.fentenix.fastpay.resource;

import android.content.Context;

/**
 * 属性获取ID工具类
 * 
 * */
public final class ResourceHelper {
	/**
	 * Returns 0 when no resource of that name and type exists, because getIdentifier reports a
	 * missing name that way.
	 */
	public static int getId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "id", paramString);
	}

	public static int getStringId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "string", paramString);
	}

	public static int getLayoutId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "layout", paramString);
	}

	public static int getStyleId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "style", paramString);
	}

	public static int getDrawableId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "drawable", paramString);
	}

	public static int getArrayId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "array", paramString);
	}

	public static int getColorId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "color", paramString);
	}

	public static int getDimenId(Context paramContext, String paramString) {
		return getResourceId(paramContext, "dimen", paramString);
	}

	/**
	 * 获取上下文中的资源字符串
	 */
	public static String getString(Context paramContext, String paramString) {
		// A name with no matching string gives ID 0, and Resources.getString then throws
		// Resources.NotFoundException rather than returning null.
		return paramContext.getResources().getString(
				getStringId(paramContext, paramString));
	}

	public static String[] getStringArray(Context paramContext,
			String paramString) {
		return paramContext.getResources().getStringArray(
				getArrayId(paramContext, paramString));
	}

	private static int getResourceId(Context paramContext, String type,
			String name) {
		// Null or blank inputs fail fast with NullPointerException before any lookup, and so do
		// whitespace-only names.
		if (paramContext == null) {
			throw new NullPointerException("the context is null");
		}
		if ((type == null) || (type.trim().length() == 0)) {
			throw new NullPointerException("the type is null or empty");
		}
		if ((name == null) || (name.trim().length() == 0)) {
			throw new NullPointerException("the attrNme is null or empty");
		}
		// The package name comes from the application context. The lookup therefore searches the
		// app's own resources even when the caller passes an activity or another wrapped context.
		return paramContext.getResources().getIdentifier(name,
				type, paramContext.getApplicationContext()
						.getPackageName());
	}
}
