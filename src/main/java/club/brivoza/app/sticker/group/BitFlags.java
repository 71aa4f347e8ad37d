/*
 * Tests whether flags contains every bit in requestFlags; a zero mask always passes.
 */
package club.brivoza.app.sticker.group;

public class BitFlags {

    public static boolean hasFlags(int flags, int requestFlags) {
        return (flags & requestFlags) == requestFlags;
    }
}
