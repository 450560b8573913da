/*
 * Contract that takes an array of user data strings and returns an int.
 */
package com.valdevio.im.util;

public interface IUserDataReader {
	int read(String[] userDatas);
}
