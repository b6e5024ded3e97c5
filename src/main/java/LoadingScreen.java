/*
 * Loading screen as a singleton: getInstance builds it once, loading the frame and progress images
 * through GraphicsUtil's reference-counted cache. draw paints a black full screen, the loading
 * text, a frame region, one progress block per unit of progress and a '载入中' label whose dots cycle
 * with progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements GameStrings {
	private static LoadingScreen instance;

	private LoadingScreen() {
		// Failures are printed; loadImage itself returns null on failure, so either image may be
		// null.
		try {
			frameImage = GraphicsUtil.loadImage("/p1.png");
            progressImage = GraphicsUtil.loadImage("/processyellow.png");
		} catch (Exception exception) {
            exception.printStackTrace();
		}

        loadingText = new NameIndex("/", "loading", false);
    }

	public static LoadingScreen getInstance() {
		if (instance == null) {
			instance = new LoadingScreen();
		}
		return instance;
	}

	public final void reset() {
		progress = 0;
	}

	public final void setProgress(int i) {
		progress = i;
	}

	public final void draw(Graphics graphics) {
        int[] frameParam = {7, 170}; // 框的位置
        int[] processParam = {37, 247}; // 进度块的起始位置
        int[] imageParam = {9, 0, 113, 22}; // 框在图片中的区域及宽高

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        loadingText.draw(graphics, 0, 0, frameParam[0], frameParam[1]);

        // Draws the frame region (9, 0), 113x22, 27 px below frameParam, at (7, 197).
        GraphicsUtil.drawAnchoredImage(graphics, frameParam[0], frameParam[1] + imageParam[3] + 5, frameImage,
                imageParam[0], imageParam[1], imageParam[2],
                imageParam[3], Graphics.TOP | Graphics.LEFT);

        // Blocks are 8 px apart from x 37: progress 5 places them at x 37 to 69.
        for (int i = 0; i < progress; i++) {
            graphics.drawImage(progressImage, processParam[0] + (i << 3), processParam[1], Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(243, 248, 245);

		// The dot count is progress mod 4: progress 6 shows two dots.
		if (progress % 4 == 0) {
            graphics.drawString("载入中", frameParam[0] + 2, frameParam[1] + imageParam[3] + 2 + 5,
					Graphics.TOP | Graphics.LEFT);
		} else if (progress % 4 == 1) {
            graphics.drawString("载入中.", frameParam[0] + 2, frameParam[1] + imageParam[3] + 2 + 5,
					Graphics.TOP | Graphics.LEFT);
		} else if (progress % 4 == 2) {
            graphics.drawString("载入中..", frameParam[0] + 2, frameParam[1] + imageParam[3] + 2 + 5,
					Graphics.TOP | Graphics.LEFT);
		} else if (progress % 4 == 3) {
            graphics.drawString("载入中...", frameParam[0] + 2, frameParam[1] + imageParam[3] + 2 + 5,
					Graphics.TOP | Graphics.LEFT);
		}
	}

    private int progress = 0;
    public static int margin = 20;

	public static Image frameImage; // 框架图片
    private Image progressImage; // 进度条图片
    private NameIndex loadingText; // 载入文本
}
