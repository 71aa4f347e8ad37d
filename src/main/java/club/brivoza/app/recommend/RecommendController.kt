/*
 * Empty controller type, created by RecommendComponent and returned by its controllerOf cast.
 */
package club.brivoza.app.recommend

class RecommendController {
}
