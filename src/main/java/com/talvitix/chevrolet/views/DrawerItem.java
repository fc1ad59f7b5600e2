package com.talvitix.chevrolet.views;

/**
 * An entry of the side drawer's list. MainActivity and NewAccountActivity only declare a
 * List<DrawerItem> and never fill it, so an entry carries nothing yet.
 */
public class DrawerItem {
}
