/* Stand-in for Linphone 3.x's CallDirection (liblinphone can't be had here). */
package org.linphone.core;

public enum CallDirection {
    Incoming, Outgoing
}
