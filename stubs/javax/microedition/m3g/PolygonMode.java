// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    public static final int CULL_NONE = 162;

    public void setCulling(int mode) {
    }
}
