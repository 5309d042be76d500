/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.solroto.mobile;

public abstract class MobileBaseFive {}
