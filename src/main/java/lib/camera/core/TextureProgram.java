package lib.camera.core;

import app.encoder.GlTexture;

/**
 * The preview's texture program: the encoder's GlTexture under the name the activity uses.
 */
public class TextureProgram extends GlTexture {

    public TextureProgram(Target target) {
        super(target);
    }
}
