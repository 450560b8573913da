/*
 * Declares an empty ProcessDataService class, with no members or behaviour.
 */
package com.valdevio.im.service;

public class ProcessDataService {}
