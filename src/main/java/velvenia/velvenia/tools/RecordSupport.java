package velvenia.velvenia.tools;

import java.util.Objects;

public final class RecordSupport {
	/**
	 * Hashes combine with multiplier 31 and wrap on int overflow; null objects contribute 0.
	 */
	public static int hash(int a, int b) {
		return 31 * a + b;
	}

	public static int hash(int a, int b, int c, int d) {
		return ((31 * (31 * a + b) + c) * 31) + d;
	}

	public static int hash(int i, Object obj) {
		return 31 * i + Objects.hashCode(obj);
	}

	public static int hash(Object obj, Object obj2) {
		return (31 * Objects.hashCode(obj)) + Objects.hashCode(obj2);
	}

	public static int hash(Object obj, Object obj2, Object obj3) {
		return (31 * ((31 * Objects.hashCode(obj)) + Objects.hashCode(obj2))) + Objects.hashCode(obj3);
	}

	/**
	 * Names are ';'-separated and matched to objArr by position, so objArr needs at least as many
	 * entries; empty names give "Name[]".
	 */
	public static String describe(Object[] objArr, Class<?> cls, String str) {
		String[] split = str.length() == 0 ? new String[0] : str.split(";");
		StringBuilder sb = new StringBuilder();
		sb.append(cls.getSimpleName()).append("[");
		for (int i = 0; i < split.length; i++) {
			sb.append(split[i]).append("=").append(objArr[i]);
			if (i != split.length - 1) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	private RecordSupport() {}
}
