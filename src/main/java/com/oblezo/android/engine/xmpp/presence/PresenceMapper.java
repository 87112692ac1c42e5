package com.oblezo.android.engine.xmpp.presence;

import android.graphics.drawable.Drawable;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.DrawableIds;

import org.b.a.c.l;
import org.b.a.c.m;
import org.b.a.c.n;
import org.b.a.c.w;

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
    public static Drawable getPresenceIcon(PresenceStatus status, w role, boolean isInDeviceBook) {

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
                // Applies only to roles w.from and w.none. With any other role, OFFLINE keeps the
                // offline icon and ERROR returns null.
                if (role == w.from || role == w.none) {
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
    public static PresenceStatus toPresenceStatus(l presence, w role) {

        PresenceStatus status;
        if (null == presence) {
            // A null packet always gives OFFLINE, whatever the role.
            status = PresenceStatus.OFFLINE;
        }
        else {
            m mode = presence.m();
            if (null == mode) {
                // Without a mode, only contacts in a "from", "to" or "both"
                // relationship can be available; everyone else is offline.
                Availability availability;
                n type = presence.b();
                // With role w.from, w.to or w.both, the result follows the switch on type. For
                // example, subscribe or subscribed counts as AVAILABLE, while unsubscribe counts
                // as UNAVAILABLE.
                if (role == w.from || role == w.to || role == w.both) {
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
                    // Any other role, including w.none, never becomes available without a mode. It
                    // gets ERROR on n.error and UNAVAILABLE otherwise.
                    availability = (presence.b() == n.error) ? Availability.ERROR
                            : Availability.UNAVAILABLE;
                }

                // Both UNAVAILABLE and ERROR collapse to OFFLINE here. The n.error check below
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

            // Check invisible user.
            if (presence.b() == n.invisible) {
                // Runs after the mode and availability mapping, so n.invisible replaces whatever
                // status those gave.
                status = PresenceStatus.INVISIBLE;
            }

            // An error overrides any other status.
            if (presence.b() == n.error) {
                // Checked last, so n.error wins over every earlier result, including INVISIBLE.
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
    public static m toPresenceMode(PresenceStatus status) {
        m presenceMode;
        // status must not be null, since switching on a null enum throws NullPointerException.
        // INVISIBLE, OFFLINE and ERROR have no mode and return null.
        switch (status) {
            case AVAILABLE:
                presenceMode = m.available;
                break;

            case AWAY:
                presenceMode = m.away;
                break;

            case BRB:
                presenceMode = m.xa;
                break;

            case CHAT:
                presenceMode = m.chat;
                break;

            case DND:
                presenceMode = m.dnd;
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
    public static n toPresenceType(PresenceStatus status) {
        n presenceType;
        // Every status that has a mode maps to n.available. INVISIBLE maps to n.invisible, and
        // OFFLINE and ERROR map to n.unavailable.
        switch (status) {
            case AVAILABLE:
                presenceType = n.available;
                break;

            case AWAY:
                presenceType = n.available;
                break;

            case BRB:
                presenceType = n.available;
                break;

            case CHAT:
                presenceType = n.available;
                break;

            case DND:
                presenceType = n.available;
                break;

            case INVISIBLE:
                presenceType = n.invisible;
                break;

            default:
                presenceType = n.unavailable;
                break;
        }
        return presenceType;
    }
}
