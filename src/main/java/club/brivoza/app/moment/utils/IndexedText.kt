/*
 * Holds a text string together with an integer index, both mutable.
 */
package club.brivoza.app.moment.utils

class IndexedText {
    var index = 0
    var text: String = ""

    constructor(index: Int, text: String) {
        this.index = index
        this.text = text
    }


}
