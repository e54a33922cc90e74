/* Stand-in for Linphone 3.x's PayloadType (liblinphone can't be had here): one audio codec of the core, read from its config. */
package org.linphone.core;

public class PayloadType {
    final String mime;
    final int rate;
    boolean enabled;

    PayloadType(String mime, int rate, boolean enabled) {
        this.mime = mime;
        this.rate = rate;
        this.enabled = enabled;
    }

    public String getMime() {
        return mime;
    }

    @Override
    public String toString() {
        return mime + "/" + rate + (enabled ? "" : " (disabled)");
    }
}
