/*
 * Serializable holder of one mutable image path, set by its only constructor.
 */
package club.brivoza.app.club.model.entity

import java.io.Serializable

class ShareUserCardToSugarEntity : Serializable {
    var imagePath: String

    constructor(imagePath: String){
        this.imagePath = imagePath;
    }
}
