/*
 * Draws batches of quads through an M3G Graphics3D in immediate mode. The constructor prebuilds
 * one index set per quad count. Each render call fills the shared position, texture and colour
 * arrays from caller buffers, picks the index set for its quad count, resets the appearance,
 * applies the flag bits and draws. setGraphics must supply the Graphics3D before render. The
 * arrays and appearance objects are reused, so each call overwrites the previous call's data.
 */
package app.render;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class SpriteRenderer {

	public static final int FLAG_BYTE_ORDER = 2;

	public static final int FLAG_4 = 4;

	public static final int FLAG_1024 = 1024;

	public static final int FLAG_BLEND_ADD = 2048;

	public static final int FLAG_NONE = 0;

	public static final int FLAG_BLEND_ALPHA = 8;

	public static final int FLAG_BLEND_ALT = 16;

	public static final int FLAG_32 = 32;

	public static final int FLAG_64 = 64;

	public static final int FLAG_DEFAULT_COLOR = 128;

	public static final int FLAG_VERTEX_COLORS = 256;

	public static final int FLAG_TEXTURED = 512;

	public static final int FLAG_4096 = 4096;

	Graphics3D graphics3D;

	/**
	 * Holds 512 vertices of three 16-bit components, enough for 128 four-vertex quads.
	 */
	VertexArray positions = new VertexArray(512, 3, 2);
	VertexArray normals;

	VertexArray texCoords = new VertexArray(512, 2, 2);

	VertexArray colors;

	VertexBuffer vertexBuffer = new VertexBuffer();

	TriangleStripArray currentStrip;

	Appearance appearance = new Appearance();
	CompositingMode compositing = new CompositingMode();

	// vertex order of the two triangles forming one quad
	int[] quadIndices = { 0, 1, 2, 2, 3, 0 };
	
	PolygonMode polygonMode=new PolygonMode();
	
	public SpriteRenderer() {
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		buildStrips(64 * 4);
	}

	TriangleStripArray[] strips = new TriangleStripArray[128];

	int stripIndex = 0;

	void buildStrips(int maxVertices) {

		for (int i = 0; i < strips.length; i++) {
			// strips[i] draws i + 1 quads, each as two separate three-index strips. For i = 1 the
			// indices are 0,1,2,2,3,0 then 4,5,6,6,7,4, because the base advances by 4 per quad.
			int[] stripLengths = new int[(i + 1) * 2];
			int[] indices = new int[(i + 1) * 2 * 3];

			for (int j = 0; j < stripLengths.length; j++) {
				stripLengths[j] = 3;
			}

			int base = 0;

			for (int k = 0; k < indices.length; k += 6) {
				for (int l = 0; l < 6; l++) {
					indices[k + l] = quadIndices[l] + base;
				}
				base += 4;
			}
			strips[i] = new TriangleStripArray(indices, stripLengths);
		}
	}

	public void setGraphics(Graphics3D g) {
		graphics3D = g;
	}

	/**
	 * Returns null if loading fails. With isRGBA the ARGB ints from getRGB are repacked into RGBA
	 * bytes, keeping per-pixel alpha; otherwise M3G receives the image as RGB without alpha.
	 */
	public static Image2D loadImage(String path, boolean isRGBA) {
		try {
			Image i = Image.createImage(path);
			if (isRGBA) {
				int[] pal = new int[i.getWidth() * i.getHeight()];
				i.getRGB(pal, 0, i.getWidth(), 0, 0, i.getWidth(), i
						.getHeight());
				byte[] b = new byte[pal.length * 4];
				for (int j = 0; j < pal.length; j++) {
					// The byte cast keeps the low 8 bits, so shifts of 16, 8, 0 and 24 pull red,
					// green, blue and alpha out of an ARGB int.
					b[j * 4 + 0] = (byte) (pal[j] >> 16);// red
					b[j * 4 + 1] = (byte) (pal[j] >> 8);// green
					b[j * 4 + 2] = (byte) (pal[j] & 0xFF);// blue
					b[j * 4 + 3] = (byte) (pal[j] >> 24);// alpha
				}

				return new Image2D(Image2D.RGBA, i.getWidth(), i.getHeight(), b);
			} else {
				return new Image2D(Image2D.RGB, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void render(Texture2D texture, int x, int y, Transform transform,
			int flag, int count, short[] positionBuffer, byte[] normalBuffer,
			short[] texCoordBuffer, int[] colorBuffer) {

		// count is the number of quads, and 128 or more draws nothing; positionBuffer must hold
		// count * 4 vertices of three shorts, and texCoordBuffer count * 4 pairs.
		if (count >= 128) {
			return;
		}
		currentStrip = strips[count - 1];

		positions.set(0, count * 4, positionBuffer);
		vertexBuffer.setPositions(positions, 1.0f, null);
		// Colours, normals and texture coordinates are cleared on each call so arrays bound by an
		// earlier call do not carry over.
		vertexBuffer.setColors(null);
		vertexBuffer.setNormals(null);
		vertexBuffer.setTexCoords(0, null, 1, null);

		if ((flag & FLAG_TEXTURED) != 0) {
			texCoords.set(0, count * 4, texCoordBuffer);
			// A scale of 1/128 maps a coordinate of 128 to 1.0.
			vertexBuffer.setTexCoords(0, texCoords, 1 / 128.0f,
					null);
		}

		if ((flag & FLAG_DEFAULT_COLOR) != 0) {
			vertexBuffer.setDefaultColor(colorBuffer[0]);
		}

		if ((flag & FLAG_VERTEX_COLORS) != 0) {
			// colorBuffer holds one int per quad, copied to all four of its vertices; the lowest
			// byte becomes the first (red) component and bits 16 to 23 the third. For quad 2,
			// bytes 24 to 35 all take colorBuffer[2].
			colors = new VertexArray(count * 4, 3, 1);
			byte[] b = new byte[count * 4 * 3];
			for (int j = 0; j < b.length; j += 12) {
				for (int n = 0; n < 4; n++) {
					b[j + n * 3 + 0] = (byte) (colorBuffer[j / 12] & 0xFF);
					b[j + n * 3 + 1] = (byte) (colorBuffer[j / 12] >> 8);
					b[j + n * 3 + 2] = (byte) (colorBuffer[j / 12] >> 16);
				}
			}
			colors.set(0, count * 4, b);
			vertexBuffer.setColors(colors);
		}

		appearance.setPolygonMode(polygonMode);
		
		// Reset on every call to no depth test or write and REPLACE blending, so the flags below
		// start from the same state each time.
		compositing.setDepthWriteEnable(false);
		compositing.setDepthTestEnable(false);
		compositing.setAlphaWriteEnable(false);
		compositing.setBlending(CompositingMode.REPLACE);
		appearance.setCompositingMode(compositing);
		appearance.setTexture(0, null);

		if ((flag & FLAG_TEXTURED) != 0) {
			appearance.setTexture(0, texture);
		}

		if ((flag & FLAG_BLEND_ADD) != 0) {
			compositing.setBlending(CompositingMode.ALPHA);
		}

		// Tested after FLAG_BLEND_ADD, so FLAG_BLEND_ALPHA (ALPHA_ADD) or FLAG_BLEND_ALT (ALPHA)
		// overrides it when combined.
		if ((flag & FLAG_BLEND_ALPHA) != 0) {
			compositing.setBlending(CompositingMode.ALPHA_ADD);
		} else if ((flag & FLAG_BLEND_ALT) != 0) {
			compositing.setBlending(CompositingMode.ALPHA);
		}

		graphics3D.render(vertexBuffer, currentStrip, appearance, transform);
	}
}
