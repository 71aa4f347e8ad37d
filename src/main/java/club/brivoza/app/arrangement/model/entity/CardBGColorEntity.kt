/*
 * Holds an id and a color string, both fixed at construction.
 */
package club.brivoza.app.arrangement.model.entity

class CardBGColorEntity(val id: String, val color: String)
