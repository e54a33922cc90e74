/* Stand-in for Circle-Progress-View's TextMode (not served): what the ring shows in its middle. */
package at.grabner.circleprogress;

public enum TextMode {
    TEXT, PERCENT, VALUE
}
