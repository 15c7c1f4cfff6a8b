/*
 * Holds the settings for a box of particles, together with the landscape context it was made with.
 * It stores each value as given, with no range checks, and has no logic beyond its accessors.
 */
package app.landscape.panel;

import model.LandscapeContext;
import rs.lib.mp.pixi.DisplayObject;

/** A box in which particles of a texture (hearts, say) rise and fade over a duration. */
public class ParticleBox extends DisplayObject {
    private final LandscapeContext context;
    private String textureName;
    /**
     * Both scales start at 1, so they match until one is set.
     */
    private float particleScale = 1f;
    private float maxParticleScale = 1f;
    private float particleAlpha = 1f;
    /**
     * Duration and count stay 0 until set, and the texture name stays null.
     */
    private long duration;
    private int particleCount;

    public ParticleBox(LandscapeContext context) {
        this.context = context;
    }

    public LandscapeContext getContext() { return context; }
    public String textureName() { return textureName; }
    public void setTextureName(String name) { textureName = name; }
    public float particleScale() { return particleScale; }
    public void setParticleScale(float scale) { particleScale = scale; }
    public float getMaxParticleScale() { return maxParticleScale; }
    public void setMaxParticleScale(float scale) { maxParticleScale = scale; }
    public float getParticleAlpha() { return particleAlpha; }
    public void setParticleAlpha(float alpha) { particleAlpha = alpha; }
    /** How long the particles show, in ms. */
    public long getDuration() { return duration; }
    public void setDuration(long ms) { duration = ms; }
    public int getParticleCount() { return particleCount; }
    public void setParticleCount(int count) { particleCount = count; }
}
