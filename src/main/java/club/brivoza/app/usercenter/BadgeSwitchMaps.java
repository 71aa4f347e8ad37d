/*
 * Builds int arrays, indexed by enum ordinal, that turn BadgeResultEnum and BadgeEnum constants
 * into small case numbers starting at 1 for use in switches. Each table is sized to its enum's
 * values() length and filled once in the static initializer. Any constant that is not set keeps
 * the array default of 0.
 */
package club.brivoza.app.usercenter;

import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum;


/**
 * Ordinal lookup tables for switching over {@link BadgeEnum} and {@link BadgeResultEnum}.
 */
public final class BadgeSwitchMaps {
    /**
     * Only pass is set, to 1. Pending, fail, refuse and none read 0.
     */
    public static final int[] RESULT_PASS_CASES = new int[BadgeResultEnum.values().length];
    public static final int[] RESULT_PASS_PENDING_CASES;
    public static final int[] RESULT_PASS_PENDING_CASES_COPY;
    public static final int[] CERT_BADGE_CASES;
    public static final int[] CERT_BADGE_CASES_COPY;
    public static final int[] ALL_BADGE_CASES;

    static {
        RESULT_PASS_CASES[BadgeResultEnum.pass.ordinal()] = 1;
        // Pass maps to 1 and pending to 2. Fail, refuse and none stay 0.
        RESULT_PASS_PENDING_CASES = new int[BadgeResultEnum.values().length];
        RESULT_PASS_PENDING_CASES[BadgeResultEnum.pass.ordinal()] = 1;
        RESULT_PASS_PENDING_CASES[BadgeResultEnum.pending.ordinal()] = 2;
        // Holds the same pass-1, pending-2 mapping in its own array, so writing to one table does
        // not change the other.
        RESULT_PASS_PENDING_CASES_COPY = new int[BadgeResultEnum.values().length];
        RESULT_PASS_PENDING_CASES_COPY[BadgeResultEnum.pass.ordinal()] = 1;
        RESULT_PASS_PENDING_CASES_COPY[BadgeResultEnum.pending.ordinal()] = 2;
        // Covers only faceValue 1 through powerV 4. FaceReal, realUser and all stay 0.
        CERT_BADGE_CASES = new int[BadgeEnum.values().length];
        CERT_BADGE_CASES[BadgeEnum.faceValue.ordinal()] = 1;
        CERT_BADGE_CASES[BadgeEnum.richProve.ordinal()] = 2;
        CERT_BADGE_CASES[BadgeEnum.famousSchool.ordinal()] = 3;
        CERT_BADGE_CASES[BadgeEnum.powerV.ordinal()] = 4;
        CERT_BADGE_CASES_COPY = new int[BadgeEnum.values().length];
        CERT_BADGE_CASES_COPY[BadgeEnum.faceValue.ordinal()] = 1;
        CERT_BADGE_CASES_COPY[BadgeEnum.richProve.ordinal()] = 2;
        CERT_BADGE_CASES_COPY[BadgeEnum.famousSchool.ordinal()] = 3;
        CERT_BADGE_CASES_COPY[BadgeEnum.powerV.ordinal()] = 4;
        // Sets all six badge constants, so only all stays 0. For example, faceValue is declared
        // second and has ordinal 1, so ALL_BADGE_CASES[1] is 3.
        ALL_BADGE_CASES = new int[BadgeEnum.values().length];
        ALL_BADGE_CASES[BadgeEnum.realUser.ordinal()] = 1;
        ALL_BADGE_CASES[BadgeEnum.faceReal.ordinal()] = 2;
        ALL_BADGE_CASES[BadgeEnum.faceValue.ordinal()] = 3;
        ALL_BADGE_CASES[BadgeEnum.richProve.ordinal()] = 4;
        ALL_BADGE_CASES[BadgeEnum.famousSchool.ordinal()] = 5;
        ALL_BADGE_CASES[BadgeEnum.powerV.ordinal()] = 6;
    }
}
