/*
 * Empty class that ClubHost instantiates as this module's default manager.
 */
package club.brivoza.app.club;

public class ClubManager {
}
