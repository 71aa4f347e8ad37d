/*
 * Wraps a mutable string-keyed map of integer look counts.
 */
package club.brivoza.app.moment.model.entity

class UploadMomentLookCount(var map: HashMap<String, Int>) {
}
