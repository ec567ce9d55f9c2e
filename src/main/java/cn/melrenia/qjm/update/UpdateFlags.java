/*
 * Declares an empty final class with no fields or methods.
 */
package cn.melrenia.qjm.update;

public final class UpdateFlags {
}
