package com.netease.nim.uikit.business.contact.core.model;

/** Someone or a team to show in a contact list. */
public interface IContact {
    String getContactId();

    /** ContactType.Friend or ContactType.Team. */
    int getContactType();

    String getDisplayName();

    interface Type {
        int Friend = 0x1;
        int Team = 0x2;
    }
}
