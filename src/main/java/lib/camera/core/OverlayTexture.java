package lib.camera.core;

import app.encoder.FrameDrawer;
import app.encoder.GlTexture;

/**
 * The preview's full-frame drawer: the encoder's FrameDrawer under the name the activity uses.
 */
public class OverlayTexture extends FrameDrawer {

    public OverlayTexture(GlTexture program) {
        super(program);
    }
}
