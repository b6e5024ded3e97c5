import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: an image and, for an animation, the descriptor "folder/name.ani" giving each
 * animation's frames (region in the image, size and offset). Without a descriptor the image is a
 * plain panel drawn whole.
 */
public final class NameIndex {

	private Image image;

	/* frames[anim][frame] = {srcX, srcY, width, height, offsetX, offsetY} */
	private int[][][] frames;

	public NameIndex(String folder, String name, boolean animated) {
		this(folder, name, animated, GraphicsUtil.loadCachedImage(null, path(folder, name, ".png")));
	}

	public NameIndex(String folder, String name, boolean animated, Image image) {
		this.image = image;
		if (animated) {
			loadFrames(path(folder, name, ".ani"));
		}
	}

	private static String path(String folder, String name, String ext) {
		if (folder.endsWith("/")) {
			return folder + name + ext;
		}
		return folder + "/" + name + ext;
	}

	private void loadFrames(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			ByteReader reader = new ByteReader(out.toByteArray());
			frames = new int[reader.read(1)][][];
			for (int a = 0; a < frames.length; a++) {
				frames[a] = new int[reader.read(1)][6];
				for (int f = 0; f < frames[a].length; f++) {
					for (int k = 0; k < 6; k++) {
						frames[a][f][k] = reader.read(2);
					}
				}
			}
		} catch (Exception e) {
			GraphicsUtil.log("animation " + path + ": " + e);
		}
	}

	/**
	 * Draws frame of animation anim with its offset point at (x, y); a panel is drawn whole with
	 * its top-left at (x, y).
	 */
	public final void draw(Graphics g, int anim, int frame, int x, int y) {
		if (frames == null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int[] f = frames[anim][frame];
		GraphicsUtil.drawImageRegion(g, image, f[0], f[1], f[2], f[3], 0, x - f[4], y - f[5]);
	}

	public final int getFrameCount(int anim) {
		return frames[anim].length;
	}

	/**
	 * Returns {width, height}.
	 */
	public final int[] getFrameSize(int anim, int frame) {
		int[] f = frames[anim][frame];
		return new int[] {f[2], f[3]};
	}

	/**
	 * Returns {offsetX, offsetY}: how far the frame's top-left lies left of and above the point
	 * it is drawn at.
	 */
	public final int[] getOffset(int anim, int frame) {
		int[] f = frames[anim][frame];
		return new int[] {f[4], f[5]};
	}

	public final void release() {
		image = null;
		frames = null;
	}
}
