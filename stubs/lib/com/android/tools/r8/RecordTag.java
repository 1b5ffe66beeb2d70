/*
 * Stand-in for com.android.tools.r8.RecordTag, the base class R8 gives desugared records. The r8
 * jar has no such class, and VelveniaMediaSize only extends it, so it is empty.
 */
package com.android.tools.r8;

public abstract class RecordTag {
}
