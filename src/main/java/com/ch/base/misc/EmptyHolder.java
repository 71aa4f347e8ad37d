/*
 * Declares a class with no fields or methods beyond the implicit default constructor.
 */
package com.ch.base.misc;

public class EmptyHolder {
}
