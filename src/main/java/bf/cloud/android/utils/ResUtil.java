package bf.cloud.android.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so the SDK works whatever R its host
 * app generates.
 */
public class ResUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/**
	 * Reads an int[] field, such as a styleable, from the package's generated R class.
	 */
	public static int[] getIntArray(Context context, String type, String name) {
		return (int[]) getField(context, type, name);
	}

	/**
	 * Reads an int field, such as a styleable's attribute index, from the package's R class.
	 */
	public static int getInt(Context context, String type, String name) {
		// Unboxing cast, so a field that is not an int throws ClassCastException.
		return (Integer) getField(context, type, name);
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Gives 0 when no resource has that name and type, with no error at this point.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static Object getField(Context context, String type, String name) {
		try {
			// R is looked up under the package name, so this works only where R's Java package is
			// that same name.
			Class<?> clazz = Class.forName(context.getPackageName() + ".R$" + type);
			return clazz.getField(name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no R." + type + "." + name, e);
		}
	}
}
