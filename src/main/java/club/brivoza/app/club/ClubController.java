package club.brivoza.app.club;

/**
 * Declares no members; ClubHost creates it as this module's default controller.
 */
public class ClubController {
}
