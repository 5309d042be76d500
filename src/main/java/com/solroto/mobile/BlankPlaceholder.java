/*
 * Declares an empty abstract class; it has no declared members.
 */
package com.solroto.mobile;

public abstract class BlankPlaceholder {}
