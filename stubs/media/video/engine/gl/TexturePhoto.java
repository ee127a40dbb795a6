// Stand-in for the video engine's texture-backed picture: the texture name and the picture size.
package media.video.engine.gl;

public class TexturePhoto {
    public final int texture;
    public int width, height;
    public int target;

    public TexturePhoto(int texture, int width, int height) {
        this.texture = texture;
        setSize(width, height);
    }

    public void bind(int target) {
        this.target = target;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
