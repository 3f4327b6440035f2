// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a placeholder file: the 12-byte M3G file identifier, then one byte per object giving its
 * M3G object type (9 Group, 14 Mesh). A Group takes the objects after it as its children.
 */
public final class Loader {

    private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34,
            (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    private Loader() {
    }

    /** Returns the first object of the file. */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        byte[] data = bytes.toByteArray();
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (i >= data.length || data[i] != IDENTIFIER[i]) {
                throw new IOException(name + " is not an M3G file");
            }
        }
        if (data.length == IDENTIFIER.length) {
            throw new IOException(name + " holds no object");
        }
        Object3D first = null;
        Group group = null;
        for (int i = IDENTIFIER.length; i < data.length; i++) {
            Node node;
            if (data[i] == 9) {
                node = new Group();
            } else if (data[i] == 14) {
                node = new Mesh();
            } else {
                throw new IOException(name + ": unknown object type " + data[i]);
            }
            if (first == null) {
                first = node;
            }
            if (group != null) {
                group.addChild(node);
            }
            if (node instanceof Group) {
                group = (Group) node;
            }
        }
        return new Object3D[] { first };
    }
}
