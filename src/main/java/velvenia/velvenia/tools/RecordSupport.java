/*
 * Static helpers for record-style classes: 31-based combining of field hashes, and a text form of
 * the shape Name[field=value, ...].
 */
package velvenia.velvenia.tools;

import java.util.Objects;

public final class RecordSupport {
	public static int hash(int a, int b) {
		return 31 * a + b;
	}

	public static int hash(int a, int b, int c, int d) {
		// Expands to 31³a + 31²b + 31c + d with int overflow wrapping, the same as nesting the
		// two-argument form.
		return ((31 * (31 * a + b) + c) * 31) + d;
	}

	public static int hash(int a, Object b) {
		// Objects.hashCode maps null to 0, so null fields hash without throwing.
		return 31 * a + Objects.hashCode(b);
	}

	public static int hash(Object a, Object b) {
		return (31 * Objects.hashCode(a)) + Objects.hashCode(b);
	}

	public static int hash(Object a, Object b, Object c) {
		return (31 * ((31 * Objects.hashCode(a)) + Objects.hashCode(b))) + Objects.hashCode(c);
	}

	/**
	 * Names are ';'-separated and matched to values by position, so values needs at least as many
	 * entries; empty names give "Name[]".
	 */
	public static String describe(Object[] values, Class<?> recordClass, String names) {
		String[] split = names.length() == 0 ? new String[0] : names.split(";");
		StringBuilder sb = new StringBuilder();
		sb.append(recordClass.getSimpleName()).append("[");
		for (int i = 0; i < split.length; i++) {
			// For "widthMicrons;heightMicrons" with values 210000 and 297000, this builds
			// VelveniaMediaSize[widthMicrons=210000, heightMicrons=297000].
			sb.append(split[i]).append("=").append(values[i]);
			if (i != split.length - 1) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	private RecordSupport() {}
}
