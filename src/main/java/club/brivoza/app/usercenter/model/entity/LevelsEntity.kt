/*
 * Serializable level band with a name, start and end bounds, a color and a nullable list of
 * allowed actions.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class LevelsEntity : Serializable {
    //名称
    var name: String = ""
    //开始
    var start: Int = -1
    //结束
    var end: Int = -1
    //颜色
    var color: Int = 0
    //允许操作
    var allowedActions: ArrayList<String>? = null

    constructor()

    /**
     * Sets the four given fields; allowedActions stays null, and the no-argument form keeps start
     * and end at -1.
     */
    constructor(level: String, start: Int, end: Int, color: Int) : this() {
        this.name = level
        this.start = start
        this.end = end
        this.color = color
    }
}
