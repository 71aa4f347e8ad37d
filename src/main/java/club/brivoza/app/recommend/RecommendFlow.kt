/*
 * Empty flow type, created by RecommendComponent and returned by its flowOf cast.
 */
package club.brivoza.app.recommend

class RecommendFlow {
}
