/*
 * Declares an empty final class with no members.
 */
package com.galrazo.common;

public final class Util {
}
