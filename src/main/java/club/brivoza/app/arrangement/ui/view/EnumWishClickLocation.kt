/*
 * Two values, LEFT and RIGHT, naming the side of a click.
 */
package club.brivoza.app.arrangement.ui.view

enum class EnumWishClickLocation {
  LEFT, RIGHT
}
