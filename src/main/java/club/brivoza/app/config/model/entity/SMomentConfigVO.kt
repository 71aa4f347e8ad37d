/*
 * A serializable holder for a single nullable interval value.
 */
package club.brivoza.app.config.model.entity

import java.io.Serializable

class SMomentConfigVO constructor(val rcdTopicInterval: Int?) : Serializable
