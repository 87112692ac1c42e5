/*
 * Names of server servlets; each constant's toString forms a URL path segment.
 */
package com.ixlator.android.cmpnsclient.data;

enum ServletType {

    MvpnsRestServlet,
    CommunityNotifications,

}
