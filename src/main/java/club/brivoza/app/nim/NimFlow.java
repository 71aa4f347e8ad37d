/*
 * Empty class; NimCreator builds it as the default flow object.
 */
package club.brivoza.app.nim;

public class NimFlow {
}
