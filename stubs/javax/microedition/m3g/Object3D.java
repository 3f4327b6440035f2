// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {

    /** Returns a new object of the same class. */
    public Object3D duplicate() {
        try {
            return (Object3D) getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
