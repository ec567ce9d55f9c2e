/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package cn.melrenia.qjm.common;

public final class PlaceholderFour {
}
