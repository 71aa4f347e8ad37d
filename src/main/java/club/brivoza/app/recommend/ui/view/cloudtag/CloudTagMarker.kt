/*
 * An empty interface that declares no members or constants of its own.
 */
package club.brivoza.app.recommend.ui.view.cloudtag

interface CloudTagMarker
