/*
 * Gender values; in GroupUserVO only female selects the female placeholder avatar.
 */
package com.netease.nim.uikit.app.model;

public enum EnumUserGender {
    not_female_male,
    female,
    male
}
