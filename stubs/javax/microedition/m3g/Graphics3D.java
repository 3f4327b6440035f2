// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public final class Graphics3D {

    private static final Graphics3D INSTANCE = new Graphics3D();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return INSTANCE;
    }

    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void resetLights() {
    }

    public void addLight(Light light, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    /**
     * Draws nothing in this stub, unlike M3G, which renders the node into the bound target.
     */
    public void render(Node node, Transform transform) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }
}
