/*
 * Checked exception type with no fields or constructors of its own, so it carries no message.
 */
package com.rj.framework.exception;

public class NetWorkException extends Exception {
}
