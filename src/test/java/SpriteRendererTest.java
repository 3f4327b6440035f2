/*
 * Checks that loadImage returns an image for a bundled PNG with either flag value, and null for a
 * path with no resource.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.render.SpriteRenderer;

public class SpriteRendererTest {

    @Test
    public void loadImageTurnsAPngIntoAnImage2D() {
        GameDriver.start("memory");
        assertNotNull(SpriteRenderer.loadImage("/img2d/ballz.png", false));
        assertNotNull(SpriteRenderer.loadImage("/img2d/ballz.png", true));
        assertNull(SpriteRenderer.loadImage("/img2d/missing.png", true));
    }
}
