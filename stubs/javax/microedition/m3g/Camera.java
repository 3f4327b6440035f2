// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
