/* Stand-in for CameraKit's event callback (the library isn't served here). */
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callback(T event);
}
