/* Stand-in for Linphone 3.x's LinphoneContent (liblinphone can't be had here): a parameter type of the listener, never handed out. */
package org.linphone.core;

public interface LinphoneContent {
}
