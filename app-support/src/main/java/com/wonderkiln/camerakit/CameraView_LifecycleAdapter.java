/*
 * Relays lifecycle events to the held CameraView: resume calls onResume and pause calls onPause,
 * each with the owner; all other events are ignored.
 */
package com.wonderkiln.camerakit;

import android.arch.lifecycle.GenericLifecycleObserver;

/**
 * Adapter forwarding lifecycle events to CameraView
 */
public class CameraView_LifecycleAdapter implements GenericLifecycleObserver {
    CameraView cameraView;

    @Override
    public void onStateChanged(android.arch.lifecycle.LifecycleOwner owner, android.arch.lifecycle.Lifecycle.Event event) {
        if (event == android.arch.lifecycle.Lifecycle.Event.ON_RESUME) {
            cameraView.onResume(owner);
        }
        if (event == android.arch.lifecycle.Lifecycle.Event.ON_PAUSE) {
            cameraView.onPause(owner);
        }
    }
}
