/*
 * Empty manager type, created by FemaleCreator as its default manager.
 */
package club.brivoza.app.female;

public class FemaleManager {
}
