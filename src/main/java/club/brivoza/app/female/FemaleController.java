/*
 * Empty controller type, created by FemaleCreator as its default controller.
 */
package club.brivoza.app.female;

public class FemaleController {
}
