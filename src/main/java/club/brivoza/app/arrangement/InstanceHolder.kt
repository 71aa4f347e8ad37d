/*
 * Top-level ArrangementModule instance read by ArrangementModule's companion getters.
 */
package club.brivoza.app.arrangement

val sInstance = ArrangementModule()
