/* Stand-in for Linphone 3.x's SubscriptionState (liblinphone can't be had here): a parameter type of the listener, never handed out. */
package org.linphone.core;

public interface SubscriptionState {
}
