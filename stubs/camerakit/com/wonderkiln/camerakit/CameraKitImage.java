/* Stand-in for CameraKit's captured image (the library isn't served here). */
package com.wonderkiln.camerakit;

public class CameraKitImage {
    private final byte[] jpeg;

    CameraKitImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
