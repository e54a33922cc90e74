/* Stand-in for Linphone 3.x's LinphoneCoreException (liblinphone can't be had here). */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
