/*
 * Describes one drawer row as a type plus an optional payload: the CollectionElement for
 * collection rows, the AuthenticationModel for sign-in, a logo href for branding, otherwise null.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

public class DrawerMenuItem
{
    public enum ItemType
    {
        BRANDING_IMAGE,
        COLLECTION_ELEMENT,
        SIGN_IN,
        SETTINGS,
        MY_PROJECTS,
        DIVIDER,
        TEST_ACTIVITY

    }

    public final ItemType type;
    public final Object extra;

    public DrawerMenuItem(ItemType t, Object e)
    {
        type = t;
        extra = e;
    }

    public DrawerMenuItem(ItemType t)
    {
        type = t;
        extra = null;
    }
}
