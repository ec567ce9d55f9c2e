/*
 * Declares another empty final class, with no fields or methods.
 */
package cn.melrenia.qjm.update;

public final class UpdateStub {
}
