/*
 * Mutable holder for one measurement: real screen width and height, status bar and navigation bar
 * heights, and a display cutout flag. The module fills it in pixels from two threads, screen size
 * on the executor thread and insets on the main thread. The sizes are converted to DIP only when
 * they are read back for the promise.
 */
package hk.com.garmerel.clubsim.RNSystemDimension;

public class SystemDimension {
    private float realScreenWidth;
    private float realScreenHeight;
    private float statusBarHeight;
    private float navigationBarHeight;
    private boolean hasDisplayCutout;

    public float getRealScreenWidth() {
        return realScreenWidth;
    }

    public void setRealScreenWidth(float realScreenWidth) {
        this.realScreenWidth = realScreenWidth;
    }

    public float getRealScreenHeight() {
        return realScreenHeight;
    }

    public void setRealScreenHeight(float realScreenHeight) {
        this.realScreenHeight = realScreenHeight;
    }

    public float getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(float statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public float getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void setNavigationBarHeight(float navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
    }

    public boolean isHasDisplayCutout() {
        return hasDisplayCutout;
    }

    public void setHasDisplayCutout(boolean hasDisplayCutout) {
        this.hasDisplayCutout = hasDisplayCutout;
    }

}
