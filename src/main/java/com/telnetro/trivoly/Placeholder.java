/*
 * Declares an empty final class with no fields or methods.
 */
package com.telnetro.trivoly;

public final class Placeholder {}
