/*
 * Empty flow type, created by FemaleCreator as its default flow.
 */
package club.brivoza.app.female;

public class FemaleFlow {
}
