/*
 * Immutable value holding a media width and height in microns, with record-style equality, hashing
 * and text form, all built from both fields through RecordSupport.
 */
package velvenia.velvenia.tools;

import com.android.tools.r8.RecordTag;

public final class VelveniaMediaSize extends RecordTag {
	private final int widthMicrons;
    private final int heightMicrons;
	
	/**
	 * The arguments are stored as given, with no unit conversion, so callers must already pass
	 * microns.
	 */
	public VelveniaMediaSize(int widthIn, int heightIn) {
		super();
		this.widthMicrons = widthIn;
		this.heightMicrons = heightIn;
	}

	/**
	 * Equal only to another VelveniaMediaSize with the same width and height; null or any other
	 * type gives false.
	 */
	@Override
	public final boolean equals(Object other) {
		return sameFields(other);
	}

	@Override
	public final int hashCode() {
		// Consistent with equals: A4 at 210000 by 297000 hashes to 31*210000 + 297000, which is
		// 6807000.
		return RecordSupport.hash(widthMicrons(), heightMicrons());
	}

	public int heightMicrons() {
		return this.heightMicrons;
	}

	@Override
	public final String toString() {
		return RecordSupport.describe(fieldValues(), VelveniaMediaSize.class, "widthMicrons;heightMicrons");
	}

	public int widthMicrons() {
		return this.widthMicrons;
	}

	private boolean sameFields(Object obj) {
		if (obj instanceof VelveniaMediaSize) {
			VelveniaMediaSize other = (VelveniaMediaSize) obj;
			if (this.widthMicrons == other.widthMicrons && this.heightMicrons == other.heightMicrons) {
				return true;
			}
		}
		return false;
	}

	private Object[] fieldValues() {
		return new Object[] { Integer.valueOf(this.widthMicrons), Integer.valueOf(this.heightMicrons) };
	}
}
