/*
 * Declares an empty public class with no fields or methods.
 */
package com.velbevo.zekart.wildparktv.cast;

public class CastServices {}
