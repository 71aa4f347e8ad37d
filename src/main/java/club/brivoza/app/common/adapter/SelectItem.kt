/*
 * Pairs an optional value of any type with its display label.
 */
package club.brivoza.app.common.adapter

class SelectItem<T>(val value: T?, val text: String)
