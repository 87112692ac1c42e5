package com.oblezo.android.engine.xmpp.presence;

import android.graphics.drawable.Drawable;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.DrawableIds;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * This class is a utility to map between presence status and various user
 * interface elements like icons and descriptions.
 */
public final class PresenceMapper {

    /**
     * Get the icon for a given presence status.
     * 
     * @param isInDeviceBook
     *            If this is presence for an entry in the device address book.
     *            Such entries always get the contact icon.
     * 
     * @return The icon, or null if none applies.
     */
    public static Drawable getPresenceIcon(PresenceStatus status, RosterPacket.ItemType role, boolean isInDeviceBook) {

        // Device address book entries get the contact icon whatever the status or role.
        if (isInDeviceBook) {
            return AppContext.getContext().getResources().getDrawable(
                    DrawableIds.ic_contact);
        }
        // If the status is null, then it really means that we are offline.
        else if (null == status) {
            return AppContext.getContext().getResources().getDrawable(
                    DrawableIds.ic_presence_offline);
        }
        else {
            boolean isStandardStatus = true;
            Drawable result;
            switch (status) {
                case AVAILABLE:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_available);
                    break;

                case AWAY:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_away);
                    break;

                case BRB:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_brb);
                    break;

                // CHAT shares the AVAILABLE icon.
                case CHAT:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_available);
                    break;

                case DND:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_dnd);
                    break;

                case INVISIBLE:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_invisible);
                    break;

                case OFFLINE:
                    result = AppContext.getContext().getResources().getDrawable(
                            DrawableIds.ic_presence_offline);
                    // The offline icon may still be replaced below.
                    isStandardStatus = false;
                    break;

                default:
                    // Only ERROR has no case of its own, so it lands here. Its result stays null
                    // unless the role check below replaces it.
                    result = null;
                    isStandardStatus = false;
                    break;
            }

            if (!isStandardStatus) {
                // Applies only to roles from and none. With any other role, OFFLINE keeps the
                // offline icon and ERROR returns null.
                if (role == RosterPacket.ItemType.from || role == RosterPacket.ItemType.none) {
                    // The contact's presence is not shared with us, so show the
                    // contact icon or the error icon.
                    if (status == PresenceStatus.ERROR) {
                        // With those roles, ERROR gets the error icon. OFFLINE gets the contact
                        // icon.
                        result = AppContext.getContext().getResources().getDrawable(
                                DrawableIds.ic_presence_error);
                    }
                    else {
                        result = AppContext.getContext().getResources().getDrawable(
                                DrawableIds.ic_contact);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Map a presence packet to presence status.
     * 
     * @param presence the presence packet, may be null
     * @param role the subscription of the contact
     */
    public static PresenceStatus toPresenceStatus(Presence presence, RosterPacket.ItemType role) {

        PresenceStatus status;
        if (null == presence) {
            // A null packet always gives OFFLINE, whatever the role.
            status = PresenceStatus.OFFLINE;
        }
        else {
            Presence.Mode mode = presence.getMode();
            if (null == mode) {
                // Without a mode, only contacts in a "from", "to" or "both"
                // relationship can be available; everyone else is offline.
                Availability availability;
                Presence.Type type = presence.getType();
                // With role from, to or both, the result follows the switch on type. For
                // example, subscribe or subscribed counts as AVAILABLE, while unsubscribe counts
                // as UNAVAILABLE.
                if (role == RosterPacket.ItemType.from || role == RosterPacket.ItemType.to || role == RosterPacket.ItemType.both) {
                    switch (type) {
                        case available:
                            availability = Availability.AVAILABLE;
                            break;
                        case unavailable:
                            availability = Availability.UNAVAILABLE;
                            break;
                        case subscribe:
                            availability = Availability.AVAILABLE;
                            break;
                        case subscribed:
                            availability = Availability.AVAILABLE;
                            break;
                        case unsubscribe:
                            availability = Availability.UNAVAILABLE;
                            break;
                        case unsubscribed:
                            availability = Availability.UNAVAILABLE;
                            break;
                        case error:
                            availability = Availability.UNAVAILABLE;
                            break;
                        default:
                            availability = Availability.AVAILABLE;
                            break;
                    }
                }
                else {
                    // Any other role, including none, never becomes available without a mode. It
                    // gets ERROR on error and UNAVAILABLE otherwise.
                    availability = (presence.getType() == Presence.Type.error) ? Availability.ERROR
                            : Availability.UNAVAILABLE;
                }

                // Both UNAVAILABLE and ERROR collapse to OFFLINE here. The error check below
                // then turns the error case into ERROR.
                if (availability != Availability.AVAILABLE) {
                    status = PresenceStatus.OFFLINE;
                }
                else {
                    status = PresenceStatus.AVAILABLE;
                }
            }
            else {
                // When a mode is present, the status comes from the mode alone, apart from the
                // overrides below. For example, mode away gives AWAY for every role.
                switch (mode) {
                    case available:
                        status = PresenceStatus.AVAILABLE;
                        break;
    
                    case away:
                        status = PresenceStatus.AWAY;
                        break;
    
                    // xa maps to BRB. toPresenceMode maps BRB back to xa, so the pair round-trips.
                    case xa:
                        status = PresenceStatus.BRB;
                        break;
    
                    case chat:
                        status = PresenceStatus.CHAT;
                        break;
    
                    case dnd:
                        status = PresenceStatus.DND;
                        break;
    
                    // Any mode without its own case counts as AVAILABLE.
                    default:
                        status = PresenceStatus.AVAILABLE;
                        break;
                }
            }

            // An invisible user sends no presence of its own: XMPP (and Smack's Presence.Type) has no
            // invisible type, so such a user reads as unavailable.

            // An error overrides any other status.
            if (presence.getType() == Presence.Type.error) {
                // Checked last, so an error wins over every earlier result.
                status = PresenceStatus.ERROR;
            }
        }

        return status;
    }

    /**
     * Map a presence status to presence mode.
     * 
     * @param status the presence status
     */
    public static Presence.Mode toPresenceMode(PresenceStatus status) {
        Presence.Mode presenceMode;
        // status must not be null, since switching on a null enum throws NullPointerException.
        // INVISIBLE, OFFLINE and ERROR have no mode and return null.
        switch (status) {
            case AVAILABLE:
                presenceMode = Presence.Mode.available;
                break;

            case AWAY:
                presenceMode = Presence.Mode.away;
                break;

            case BRB:
                presenceMode = Presence.Mode.xa;
                break;

            case CHAT:
                presenceMode = Presence.Mode.chat;
                break;

            case DND:
                presenceMode = Presence.Mode.dnd;
                break;

            default:
                presenceMode = null;
                break;
        }
        return presenceMode;
    }

    /**
     * Map a presence status to presence type.
     * 
     * @param status the presence status
     */
    public static Presence.Type toPresenceType(PresenceStatus status) {
        Presence.Type presenceType;
        // Every status that has a mode maps to available. INVISIBLE, OFFLINE and ERROR map to
        // unavailable: XMPP has no invisible type, and unavailable shows us off line to everyone.
        switch (status) {
            case AVAILABLE:
                presenceType = Presence.Type.available;
                break;

            case AWAY:
                presenceType = Presence.Type.available;
                break;

            case BRB:
                presenceType = Presence.Type.available;
                break;

            case CHAT:
                presenceType = Presence.Type.available;
                break;

            case DND:
                presenceType = Presence.Type.available;
                break;

            case INVISIBLE:
                presenceType = Presence.Type.unavailable;
                break;

            default:
                presenceType = Presence.Type.unavailable;
                break;
        }
        return presenceType;
    }
}
