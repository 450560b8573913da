/*
 * Declares an empty class with no fields or methods.
 */
package com.valdevio.im.dataFramework.util;

public class OrgCache {
}
