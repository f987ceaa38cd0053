package common.editor.shape;

import android.graphics.Path;

/**
 * One shaped cell of a mirror frame: its outline in view coordinates, its drawing order and the
 * turn, in degrees, of the photo copy it shows.
 */
public class MirrorPiece {
    private final Path path;
    private final int order;
    private final float rotation;

    public MirrorPiece(Path path, int order, float rotation) {
        this.path = path;
        this.order = order;
        this.rotation = rotation;
    }

    public Path getPath() {
        return path;
    }

    public int getOrder() {
        return order;
    }

    public float getRotation() {
        return rotation;
    }
}
