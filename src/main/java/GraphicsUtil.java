/*
 * Static drawing and resource helpers for a fixed 240x320 screen: text layout (marquee, measured
 * wrapping, centred or scrolling blocks), a border animation that runs segments round a small
 * square, anchored image-region drawing, and number, string and random helpers. Image resources go
 * through a reference-counted cache whose name list, image list and byte counts share indices. The
 * bytes come from '.jt' files holding a length and 8-byte-aligned data, which transform XORs block
 * by block before Image.createImage. One loader also recolours every palette entry and rewrites
 * that chunk's CRC-32. Marquee, border and centred text keep state in static fields between calls,
 * and several drawers reset the clip to the full screen, discarding any clip the caller set.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil implements GameStrings {

	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final int fontHeight = font.getHeight();
	// 图片缓存及其引用计数
	private static ImageList imageCache = new ImageList(40);
	/**
	 * Parallel to imageCache: position i in both lists and refCounts[i] refer to the same image,
	 * and names are stored without a leading slash.
	 */
	private static ImageList nameIndex = new ImageList(40);
	/**
	 * One byte counter per cached image, sized for 40 entries.
	 */
	private static byte[] refCounts = new byte[40];
	/**
	 * Vertical pixel shift added to every line drawWrappedText draws; that method changes it only
	 * while scrollStep is non-zero.
	 */
	public static int scrollOffset;
	/**
	 * One-shot scroll request: drawWrappedText applies it once, times two line heights, then
	 * clears it.
	 */
	public static int scrollStep;
	private static int scrollPos;
	/**
	 * Current x of the marquee text; restarts at 0 whenever the text changes.
	 */
	private static int marqueeX = 0;
	private static String marqueeText = "";
	public static boolean useCache = false;
    public static boolean paused = false;
	public static boolean dirty = false;
	public static boolean debugMode = false;
	public static boolean verbose = false;
	public static boolean autoScroll = true;
	public static boolean wrapLines = true;
	public static int variant = 2;

	// 进度条动画状态
	private static int[][] barSegments = null;
	private static int       barStep     = 0;
	private static int       barX        = 0;
	private static int       barY        = 0;
	private static int       barWidth    = 0;
	private static int       barHeight   = 0;

	/**
	 * Scroll state for drawCenteredText: textOffset + height is the y offset of the first wrapped
	 * line inside the box.
	 */
	public static int textOffset;
	/**
	 * Text whose wrapped lines are cached in lines and lineCount, so drawCenteredText re-wraps
	 * only when the text changes.
	 */
	private static String lastText = "";
    private static String[] lines = new String[100];
	private static int lineCount;
	/**
	 * Created lazily so the instance method readImageResource can use getClass() to find
	 * resources.
	 */
	private static GraphicsUtil instance2;
	/**
	 * Decoding works on 8-byte blocks; stored data lengths are padded up to a multiple of this.
	 */
	private static int blockSize = 8;
	private static long key = 636456364654654634L;
	/**
	 * CRC-32 lookup table, filled on the first call to loadDecodedImage and flagged by
	 * crcTableReady.
	 */
	private static long[] crcTable = new long[256];
	private static int crcTableReady = 0;

	/**
	 * Returns two codes chosen by variant; variants 0 and 3 replace only the first entry, and a
	 * variant outside 0–3 leaves both defaults.
	 */
	public static String[] getVariantStrings() {
		String[] strs = { "000", "111" };
		switch (variant) {
		case 2:
			strs[0] = "10600001";
			strs[1] = "10600001";
			break;
		case 0:
			strs[0] = "10600001";
			break;
		case 1:
			strs[0] = "10600002";
			strs[1] = "10600002";
			break;
		case 3:
			strs[0] = "10600001";
			break;
		}
		return strs;
	}

	/**
	 * Picks one code by variant, keeping the default for values outside 0–3.
	 */
	public static String getVariantString() {
		String s = "message";
		switch (variant) {
		case 2:
			s = "PAYCODE_B";
			break;
		case 0:
			s = "10600001";
			break;
		case 1:
			s = "PAYCODE_A";
			break;
		case 3:
			s = "10600001";
			break;
		}
		return s;
	}

	/**
	 * Each call draws the text at marqueeX and moves it 7 px left; once the estimated width
	 * (length times the width of a wide character) has fully left the screen, it restarts at x
	 * 240. For example, 10 characters 12 px wide reset once marqueeX drops below -120.
	 */
	public static void drawScrollingText(Graphics g, int x, int y, int width,
			String text) {
		if (!marqueeText.equals(text)) {
			marqueeText = text;
			marqueeX = 0;
		}
		
		g.setFont(font);
		g.drawString(text, marqueeX, y, Graphics.TOP | Graphics.LEFT);
		marqueeX -= 7;
		if (marqueeX + text.length() * font.charWidth('和') < 0) {
			marqueeX = 240;
		}
	}

	/**
	 * Animates four segments running clockwise round a 20x20 square at (110, 299); positions live
	 * in barSegments between calls, so each call draws one frame and advances every segment 5 px.
	 */
	public static void drawBars(int x, int y, int w, int h, Graphics g,
			int progressColor, int colorA, int colorB) {
		
		// 进度条外框
		g.setColor(progressColor);
		g.drawRect(110, 299, 20, 20);

		// 如果尚未创建分段四角柱或者尺寸发生变化，则重新初始化分段柱
		if (barWidth == 0 || barWidth != 20 || barHeight != 20 || barX != 110 || barY != 299) {
			barSegments = null;
			barSegments = new int[4][4];
			// barSegments[n][0] = x坐标
			// barSegments[n][1] = y坐标
			// barSegments[n][2] = 长度
			// barSegments[n][3] = 颜色
			// 第一部分：左边
			barSegments[0][0] = 110;
			// Segment 0 starts at the middle of the left edge, y 309, 13 px long; segment 1 trails
			// 3 px higher at y 306 with half the length, 6 px.
			barSegments[0][1] = 299 + 20 / 2;
			barSegments[0][2] = 13;

			barSegments[1][0] = barSegments[0][0];
			barSegments[1][1] = barSegments[0][1] - barSegments[0][2] / 4;
			// A start above the top edge would be moved onto the edge with the excess put on x;
			// with these numbers it does not trigger.
			if (barSegments[1][1] < 299) {
				barSegments[1][0] += 299 - barSegments[1][1];
				barSegments[1][1] = 299;
			}
			barSegments[1][2] = barSegments[0][2] / 2;
			
			// 第二部分：右边
			barSegments[2][0] = 110 + 20;
			// Segments 2 and 3 mirror 0 and 1 on the right edge, 2 at y 309 and 3 at y 312, so the
			// pairs sit opposite each other.
			barSegments[2][1] = 299 + 20 / 2;
			barSegments[2][2] = barSegments[0][2];

			barSegments[3][0] = barSegments[2][0];
			barSegments[3][1] = barSegments[2][1] + barSegments[2][2] / 4;
			if (barSegments[3][1] > 299 + 20) {
				barSegments[3][0] -= barSegments[3][1] - 299 - 20;
				barSegments[3][1] = 299 + 20;
			}
			barSegments[3][2] = barSegments[2][2] / 2;
			
			// 现在分段柱已完成，记录当前状态
			barX = 110;
			barY = 299;
			barWidth = 20;
			barHeight = 20;
			barStep = 5;
			
			if (barStep == 0) {
				barStep = 2;
			}
		}

		// Colours are reassigned on every call, so callers can change them between frames.
		barSegments[0][3] = colorA;
		barSegments[2][3] = colorA;
		barSegments[1][3] = colorB;
		barSegments[3][3] = colorB;
		// 逐段涂色
		for (int i = 0; i < barSegments.length; i++) {
			int seg[] = barSegments[i];
			Graphics g2 = g;
			
			// 四段分别更新
			if (seg[0] == barX && seg[1] > barY) {// 第一段
				// The tail passes the top corner: y 305 with length 13 draws 6 px up the left edge
				// and the other 7 px along the top.
				if (seg[1] - seg[2] < barY) {// 第一段绘制分两部分
					// 第一部分：中间线剩余部分
					g2.setColor(seg[3]);
					g2.fillRect(seg[0], barY, 1, seg[1] - barY);
					// 第二部分：沿上边向右
					g2.fillRect(barX, barY, barY - seg[1] + seg[2], 1);
				} else {// 第一段绘制成1部分
					g2.setColor(seg[3]);
					g2.fillRect(seg[0], seg[1] - seg[2], 1, seg[2]);
				}
				// 坐标变化
				seg[1] -= barStep;
				// Clamping y to barY puts the segment on the top edge, where the third branch
				// takes it on the next call; the overshoot moves onto x, as at the other corners.
				if (seg[1] < barY) {
					seg[0] += barY - seg[1];
					seg[1] = barY;
				}
			} else if (seg[0] == barX + barWidth && seg[1] < barY + barHeight) {// 第二段
				// Example: y 317 with length 6 gives 2 px down to the bottom corner, then 4 px
				// leftwards along the bottom, drawn 1 px wider to include the corner.
				if (seg[1] + seg[2] > barY + barHeight) {// 第二段绘制分两部分
					g2.setColor(seg[3]);
					// 第一部分：中间线剩余部分
					int tmp = barY + barHeight - seg[1];
					g2.fillRect(seg[0], seg[1], 1, tmp);
					// 第二部分：中间线至底部
					tmp = seg[2] - tmp;
					g2.fillRect(barX + barWidth - tmp, barY + barHeight, tmp + 1, 1);
				} else {// 第二段绘制1部分
					g2.setColor(seg[3]);
					g2.fillRect(seg[0], seg[1], 1, seg[2]);
				}
				// 坐标变化
				seg[1] += barStep;
				if (seg[1] > barY + barHeight) {
					seg[0] -= seg[1] - barY - barHeight;
					seg[1] = barY + barHeight;
				}
			} else if (seg[1] == barY && seg[0] < barX + barWidth) {// 第三段
				// Overflow past the top-right corner goes down the right edge and, if longer than
				// the edge height, on along the bottom.
				if (seg[0] + seg[2] > barX + barWidth) {// 第三段绘制分两部分
					// 第一部分：中间线剩余部分
					g2.setColor(seg[3]);
					int tmp = seg[0] + seg[2] - barX - barWidth;
					g2.fillRect(seg[0], seg[1], seg[2] - tmp, 1);
					if (tmp <= barHeight) {
						g2.fillRect(barX + barWidth, barY, 1, tmp);
					} else {
						g2.fillRect(barX + barWidth, barY, 1, barHeight);
						g2.fillRect(barX + barWidth - (tmp - barHeight), barY + barHeight, tmp - barHeight + 1, 1);
					}
				} else {// 第三段绘制1部分
					g2.setColor(seg[3]);
					g2.fillRect(seg[0], seg[1], seg[2], 1);
				}
				// 坐标变化
				seg[0] += barStep;
				if (seg[0] > barX + barWidth) {
					seg[1] += seg[0] - barX - barWidth;
					seg[0] = barX + barWidth;
				}
			} else if (seg[1] == barY + barHeight && seg[0] > barX) {// 第四段
				// Overflow past the bottom-left corner goes up the left edge and, beyond the
				// height, on along the top.
				if (seg[0] - seg[2] < barX) {// 第四段绘制分两部分
					// 第一部分：中间线剩余部分
					int tmp = seg[0] - barX;
					g2.setColor(seg[3]);
					g2.fillRect(barX, barY + barHeight, tmp, 1);
					// 第二部分：中间线至左边界
					tmp = seg[2] - tmp;
					if (tmp <= barHeight) {
						g2.setColor(seg[3]);
						g2.fillRect(barX, barY + barHeight - tmp, 1, tmp);
					} else {
						g2.setColor(seg[3]);
						g2.fillRect(barX, barY, 1, barHeight);
						g2.fillRect(barX, barY, tmp - barHeight, 1);
					}
				} else {// 第四段绘制1部分
					g2.setColor(seg[3]);
					g2.fillRect(seg[0] - seg[2], seg[1], seg[2], 1);
				}
				// 坐标变化
				seg[0] -= barStep;
				if (seg[0] < barX) {
					seg[1] -= barX - seg[0];
					seg[0] = barX;
				}
			}
		}
	}

	/**
	 * Wraps by measured width, not at words: characters are added until a line reaches 196 px, and
	 * each line is drawn fontHeight + 1 px below the last, shifted by scrollOffset. Returns the
	 * height of the lines drawn.
	 */
	public static int drawWrappedText(Graphics g, int x, int y, int width, int height, String text) {
		int textWidth = 196;
		g.setClip(x, y, textWidth, height); // 设置裁切区域为指定的矩形，裁切区域决定了屏幕上哪些绘图位置是可以进行绘图的
		// Shift binds looser than +, so this is (fontHeight + 1) * 2, e.g. 30 for a 14 px font.
		int lineHeight = fontHeight + 1 << 1;
		if (scrollStep != 0) {
			scrollOffset += lineHeight * scrollStep;
			scrollPos += lineHeight;
			// scrollPos counts pixels scrolled; once a box height has passed, it resets.
			if (scrollPos >= height) {
				scrollPos = 0;
				scrollStep = 0;
			}
		}
		// Cleared on every call, so a request set before a call scrolls exactly once.
		scrollStep = 0;

		g.setFont(font);
		int totalWidth = 0;
		int endIdx = 0;
		int startIdx = 0;
		int lineCount = 0;

		for (endIdx = 0; endIdx < text.length(); endIdx++) {
			totalWidth = font.stringWidth(text.substring(startIdx, endIdx));
			// One character too wide: step back so the line ends before it; the loop increment
			// then measures the next line from that character.
			if (totalWidth > textWidth) {
				endIdx--;
			}
			if (totalWidth >= textWidth) {
				String lineText = text.substring(startIdx, endIdx);
				g.drawString(lineText, x, y + lineCount * (fontHeight + 1) + scrollOffset, Graphics.TOP | Graphics.LEFT);
				lineCount++;
				startIdx = endIdx;
			}
		}

		// Draws the remainder when the last measured piece was narrower than the limit.
		if (totalWidth < textWidth) {
			String lastLine = text.substring(startIdx, endIdx);
			g.drawString(lastLine, x, y + lineCount * (fontHeight + 1) + scrollOffset, Graphics.TOP | Graphics.LEFT);
			lineCount++;
		}

		g.setClip(0, 0, 240, 320);

		return lineCount * (fontHeight + 1);
	}

	/**
	 * Short text is drawn once, centred horizontally with its top at the box middle. Longer text
	 * is wrapped into lines, with '$' as a forced break, and is centred vertically or, if taller
	 * than the box, scrolled up 3 px per call from just below the box, restarting once it has
	 * passed the top.
	 */
	public static int drawCenteredText(Graphics g, int x, int y, int width, int height, String text) {
		if (font.stringWidth(text) < width) {
			g.drawString(text, x + width / 2, y + height / 2, Graphics.HCENTER
					| Graphics.TOP);
			return font.getHeight();
		}

		g.setFont(font);
		if (!lastText.equals(text)) {
			int maxWidth = width;
			String str = text;
			int w = 0;
			int end = 0;
			int start = 0;
			int lineCount = 0;
			String nextChar;

			for (boolean hasBreak = false; end <= str.length(); end++) {
				w = font.stringWidth(str.substring(start, end));
				if (w > maxWidth) {
					end--;
				}

				if (end < str.length()) {
					nextChar = str.substring(end, end + 1);
					// '$' ends a line, and start++ below skips the marker so it is never drawn.
					hasBreak = nextChar.equals("$");
				}

				if (w >= maxWidth || hasBreak) {
					lines[lineCount] = str.substring(start, end);
					start = end;
					lineCount++;
				}

				if (hasBreak) {
					start++;
				}
			}

			// The loop ends with end equal to str.length() + 1, so end - 1 takes the rest of the
			// string.
			if (w < maxWidth) {
				lines[lineCount] = str.substring(start, end - 1);
				lineCount++;
			}

			// The local lineCount shadows the field; after this block, lineCount refers to the
			// cached field.
			GraphicsUtil.lineCount = lineCount;
			lastText = text;
		}

		g.setClip(x, y, width, height);
		// With textOffset 0 the first line starts just below the box, so scrolling text enters
		// from the bottom.
		int top = textOffset + height;
		if (lineCount * (fontHeight + 1) > height) {
			textOffset -= 3;
			if (lineCount * (fontHeight + 1) + top < 0) {
				textOffset = 0;
			}
		} else {
			// Centres a short block: height 100 and 3 lines of 15 px give textOffset 27 - 100 =
			// -73, so top is 27.
			textOffset = (height - lineCount * (fontHeight + 1)) / 2 - height;
		}

		for (int i = 0; i < lineCount; i++) {
			// Skips lines entirely outside the box, but draws one that sticks out above its top.
			if ((y + i * (fontHeight + 1) + top >= y - fontHeight)
					&& (y + i * (fontHeight + 1) + top <= y + height)) {
				g.drawString(lines[i], x, y + i * (fontHeight + 1) + top,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setClip(0, 0, 240, 320);
		return lineCount * (fontHeight + 1);
	}

	/**
	 * Rounds up for non-negative a and positive b, e.g. 7 and 2 give 4; returns 0 when b is 0.
	 */
	public static int ceilDiv(int a, int b) {
		if (b == 0)
			return 0;
		if (a % b == 0) {
			return a / b;
		}
		return a / b + 1;
	}

	/**
	 * Adds b percent of a, rounding a remainder above 50 up: 170 and 3 give 175; 190 and 3 give
	 * 196; a remainder of exactly 50 rounds down.
	 */
	public static int addPercent(int a, int b) {
		int result = a * b;
		return a + (result % 100 == 0 ? result / 100 : (result % 100) > 50 ? result / 100 + 1
				: result / 100);
	}

	/**
	 * Uses a strip image with digits stacked h px apart; each character picks its row, e.g. '3'
	 * reads from y 3h, and digits are placed w + 1 px apart.
	 */
	public static void drawDigits(Graphics g, Image img, String str, int x, int y, int w, int h) {
		for (int i = 0; i < str.length(); i++) {
			drawAnchoredImage(g, x + (w + 1) * i, y, img, 0, (str.charAt(i) - '0') * h, w, h, 0);
		}
	}

	/**
	 * Reads the resource fresh on each call, outside the reference-counted cache of loadImage;
	 * returns null if reading fails.
	 */
	public static Image loadCachedImage(Image old, String path) {
		if (instance2 == null) {
			instance2 = new GraphicsUtil();
		}
		Image img = instance2.readImageResource(path);
		return img;
	}

	private Image readImageResource(String path) {
		Image result = null;
		// Replaces the last four characters, such as '.png', with '.jt': '/p1.png' becomes
		// '/p1.jt'.
		path = path.substring(0, path.length() - 4);
		path = path + ".jt";
		System.out.println("str=" + path);
		DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			int originalLen = dataInputStream.readInt();
			byte[] rawData = null;
			int paddedLen = 0;

			// Data is stored padded to whole 8-byte blocks: a length of 13 reads 16 bytes.
			if (originalLen % blockSize == 0) {
				paddedLen = originalLen;
			} else {
				paddedLen = originalLen
						+ (blockSize - originalLen % blockSize);
			}

			rawData = new byte[paddedLen];
			dataInputStream.readFully(rawData);
			dataInputStream.close();

			byte[] transformed = transform(rawData, false);
			// transform returns exactly paddedLen bytes here, so offset equals originalLen and the
			// padding bytes stay out of the image.
			int offset = transformed.length - (paddedLen - originalLen);
			if (paddedLen == originalLen) {
				result = Image.createImage(transformed, 0, transformed.length);
			} else {
				result = Image.createImage(transformed, 0, offset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 按8字节分组，与密钥异或解码资源数据
	private static byte[] transform(byte[] data, boolean flag) {
		int len = data.length;

		// The input is copied, not changed; a length that is a multiple of 8 gives padding 8,
		// which is treated as no padding.
		int padding = blockSize - len % blockSize;

		int blockCount = 0;
		if (padding != 0 && padding != 8) {
			blockCount = len / blockSize + 1;
		} else {
			blockCount = len / blockSize;
		}
		byte[] extended;
		if (padding != 0 && padding != 8) {
			extended = new byte[data.length + padding];
			System.arraycopy(data, 0, extended, 0, data.length);
		} else {
			extended = new byte[data.length];
			System.arraycopy(data, 0, extended, 0, extended.length);
		}

		// Per block, left and right are the two big-endian halves: new left = left ^ right ^ low
		// 24 bits of the key's upper half, new right = right ^ low 24 bits of the key's lower
		// half.
		for (int i = 0; i < blockCount; i++) {
			int left = bytesToInt(i * blockSize, extended);
			int right = bytesToInt(i * blockSize + (blockSize >> 1), extended);

			int newLeft = left ^ right
					^ (int) ((key >> 32) & 0xffffffl);
			int newRight = right ^ (int) (key & 0xffffffl);

			byte[] leftBytes = intToBytesBigEndian(newLeft);
			System.arraycopy(leftBytes, 0, extended, i * blockSize, leftBytes.length);

			byte[] rightBytes = intToBytesBigEndian(newRight);
			System.arraycopy(rightBytes, 0, extended, i * blockSize + (blockSize >> 1), rightBytes.length);
		}
		return extended;
	}

	private static byte[] intToBytesBigEndian(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >>> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
		return bytes;
	}

	/**
	 * Reads four bytes at offset as one big-endian int, masking each to avoid sign extension.
	 */
	private static int bytesToInt(int offset, byte[] src) {
		int b0 = src[offset + 0] & 0xff;
		int b1 = src[offset + 1] & 0xff;
		int b2 = src[offset + 2] & 0xff;
		int b3 = src[offset + 3] & 0xff;
		return b0 << 24 | b1 << 16 | b2 << 8 | b3;
	}

	/**
	 * Returns a shared image for a name, loading it on first use and counting each request;
	 * releaseImage undoes one request. A leading '/' is stripped, so '/p1.png' and 'p1.png' share
	 * one entry.
	 */
	public static Image loadImage(String name) {
		Image img = null;
		if (name == null)
			return null;
		if (name.startsWith("/")) {
			name = name.substring(1, name.length());
		}

		try {
			int index = nameIndex.indexOf(name);

			// A cached null from a failed load counts as a miss, so the load is retried and the
			// slot reused below.
			if ((index != -1) && (imageCache.get(index) != null)) {
				refCounts[index] += 1;
				return (Image) imageCache.get(index);
			}

			String path = "/" + name;
			if (instance2 == null) {
				instance2 = new GraphicsUtil();
			}
			img = instance2.readImageResource(path);

			// A new name is appended to both lists, with its count in the matching slot.
			if (index == -1) {
				imageCache.add((img));
				nameIndex.add(name);
				refCounts[imageCache.count - 1] = 1;
			} else {
				if (index < 0 || index >= imageCache.count) {
					throw new IndexOutOfBoundsException("the index [" + index
							+ "] is not valid for this list with the size [" + imageCache.count + "].");
				}
				imageCache.items[index] = img;
				refCounts[index] = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return img;
	}

	/**
	 * Drops one reference: returns -1 for null or an unknown name, 0 when the last reference
	 * removes the entry, otherwise the remaining count. The name is looked up as given, so it must
	 * match the stored form without a leading slash.
	 */
	public static int releaseImage(String str) {
		if (str == null)
			return -1;
		System.out.println("releaseImageFromArray:" + str);

		int i = nameIndex.indexOf(str);

		if (i == -1) {
			return -1;
		}

		// Last reference: the entry leaves both lists.
		if (refCounts[i] == 1) {
			imageCache.remove(i);
			nameIndex.remove(i);
			// The counts after it move down with their images and names.
			System.arraycopy(refCounts, i + 1, refCounts, i, refCounts.length - i - 1);
			return 0;
		}
		refCounts[i] -= 1;
		System.out.println("m_anRefCnt[nIndex]=" + refCounts[i]);
		return refCounts[i];
	}

	public static void log(Object ob) {
		System.out.println(ob);
	}

	public static void drawImageRegion(Graphics g, Image image, int src_x,
			int src_y, int width, int height, int transform, int dest_x,
			int dest_y) {
		// MIDP treats anchor 0 as TOP | LEFT.
		g.drawRegion(image, src_x, src_y, width, height, transform, dest_x,
				dest_y, 0);
	}

	public static void drawRegion(Graphics g, Image image, int src_x,
			int src_y, int width, int height, int transform, int dest_x,
			int dest_y, int anchor) {
		g.drawRegion(image, src_x, src_y, width, height, transform, dest_x,
				dest_y, anchor);
	}

	// 按锚点裁剪绘制图片中的一块区域
	public static void drawAnchoredImage(Graphics gc, int x, int y, Image img, int srcX, int srcY, int width, int height, int anchor) {
		// Anchor bits follow Graphics: 2 VCENTER, 32 BOTTOM, 1 HCENTER, 8 RIGHT; HCENTER | VCENTER
		// with a 20x10 region at (100, 50) puts its top-left at (90, 45).
		int num1 = 1;
		int num2 = anchor;
		int h = height;
		int w = width;
		int srcY0 = srcY;
		int startX0 = srcX;
		Image image = img;
		int y0 = y;
		int x0 = x;
		Graphics g = gc;
		if ((num2 & num1 << 1) != 0)
			y0 -= h / 2;
		if ((num2 & num1 << 5) != 0)
			y0 -= h;
		if ((num2 & num1) != 0)
			x0 -= w / 2;
		if ((num2 & num1 << 3) != 0)
			x0 -= w;
		// The clip limits drawing to the region, and the whole image is offset so pixel (srcX,
		// srcY) lands at the region's corner; afterwards the clip is set to the full screen, not
		// restored.
		g.setClip(x0, y0, w, h);
		g.drawImage(image, x0 - startX0, y0 - srcY0, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * A leading delimiter is skipped, repeated ones give empty strings and a trailing one adds
	 * nothing, so "a,,b," gives a, an empty string, and b.
	 */
	public static String[] split(String s, char delimiter) {
		if (s == null)
			return null;
		Vector vector = new Vector();
		int i = 0;
		for (int j = 0; j < s.length(); j++) {
			if (s.charAt(j) == delimiter)
				if (j == 0) {
					i = 1;
				} else {
					vector.addElement(s.substring(i, j));
					i = j + 1;
				}
		}
		if (i <= s.length() - 1)
			vector.addElement(s.substring(i, s.length()));
		String astring[] = new String[vector.size()];
		vector.copyInto(astring);
		return astring;
	}

	/**
	 * Wraps by per-character width, breaking at '$' or when the next character would overflow; the
	 * remainder is always added as the last line, even if empty.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth) {
		if (text == null) {
			return null;
		}
		// A line must hold at least one character no wider than '和'; otherwise an empty line would
		// be added without progress, over and over.
		if (maxWidth < font.charWidth('和')) {
			maxWidth = font.charWidth('和');
		}
		int index = 0;
		int rowWidth = 0;
		Vector lines = new Vector();

		int switchCount = 0;

		while (text.length() > index) {
			char ch = text.charAt(index);
			if (ch == '$') {
				lines.addElement(text.substring(0, index));
				text = text.substring(index + 1);
				index = 0;
				rowWidth = 0;
				continue;
			}

			if (rowWidth + font.charWidth(ch) > maxWidth) {
				lines.addElement(text.substring(0, index));
				text = text.substring(index);
				index = 0;
				rowWidth = 0;
			} else {
				rowWidth += font.charWidth(ch);
				index++;
			}
		}

		lines.addElement(text);
		String result[] = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws one string per line, a font height apart, with anchor 0 (TOP | LEFT).
	 */
	public static void drawLines(Graphics g, String text[], Font font,
			int color, int x, int y) {
		if (text == null)
			return;
		int buffer = font.getHeight();
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], x, y + i * buffer, 0);
		}
	}

	public static int readBigEndianInt(int offset, byte data[]) {
		int a = data[offset + 0] & 0xff;
		int b = data[offset + 1] & 0xff;
		int c = data[offset + 2] & 0xff;
		int d = data[offset + 3] & 0xff;
		return a << 24 | b << 16 | c << 8 | d;
	}

	public static byte[] intToBytes(int num) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {

			int offset = 8 * (4 - 1 - i);
			bytes[i] = (byte) (num >>> offset);
		}
		return bytes;
	}

	/**
	 * Result lies in [min, max) when max > min; a new Random is made on each call.
	 */
	public static int randomInRange(int min, int max) {
		int num = 0;
		if (min == max) {
			return min;
		}
		Random r = new Random(); 
		num = Math.abs(r.nextInt()) % (max - min) + min;
		return num;
	}

	/**
	 * Decodes the stream as readImageResource does, then sets every palette entry to (colorR,
	 * colorB, colorC) and recomputes the palette chunk's CRC-32 so the checksum matches the
	 * changed data. Unlike readImageResource, the padding bytes are passed to createImage as well.
	 */
	public static Image loadDecodedImage(DataInputStream dataInputStream, byte colorR, byte colorB, byte colorC) {
		byte[] imggData = null;
		try {
			int originalLen = dataInputStream.readInt();
			int paddedLen = 0;

			if (originalLen % blockSize == 0) {
				paddedLen = originalLen;
			} else {
				paddedLen = originalLen + (blockSize - originalLen % blockSize);
			}

			imggData = new byte[paddedLen];
			dataInputStream.readFully(imggData);

			imggData = transform(imggData, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] rawSize = new byte[4]; // 调色板数据块长度
		byte[] rawNewData; // 调色板数据块的类型与数据
		byte[] b = imggData;

		// Fixed offsets as in a PNG whose header chunk precedes the palette: chunk length at
		// 33–36, type at 37–40, data from 41.
		rawSize[0] = b[33]; // 调色板数据块长度字段
		rawSize[1] = b[34];
		rawSize[2] = b[35];
		rawSize[3] = b[36];
		
		int len = GraphicsUtil.readBigEndianInt(0, rawSize);
		
		// Example: a 6-byte palette (2 colours) is rewritten at 41–46, the CRC covers bytes 37–46
		// and is stored at 47–50.
		len = len + 41;
		for (int i = 41; i < len; i += 3) {
			// 写入调色板颜色
			b[i] = colorR;// R
			b[i + 1] =  colorB;// G
			b[i + 2] =  colorC;// B
		}
		
		// The CRC covers the chunk type and data: 4 plus the length.
		rawNewData = new byte[4 + len - 41];
		for (int i = 0; i < rawNewData.length; i++) {
			rawNewData[i] = b[i + 37];
		}

		// 首先计算要传输的数据块的CRC值，即从块的类型名称的第一个字母开始
		int start = rawNewData.length + 37;
		byte[] buffer = rawNewData;

		// 如果尚未生成CRC表则先生成
		if (crcTableReady == 0) {
			// Table-driven CRC-32 with the reflected polynomial 0xEDB88320, built once and reused
			// by later calls.
			for (int i = 0; i < 256; i++) {
				long crc = i;
				for (int j = 0; j < 8; j++)
					// 每一个字节均进行8次循环
					if ((crc & 1) != 0) // 对最低有效位进行测试
						crc = 0xEDB88320L ^ (crc >> 1); // 算法执行
					else
						// 当前位不是1时
						crc = crc >> 1; // 最低有效位右移一位相当于除以2
				crcTable[i] = crc;
			}
			crcTableReady = 1;
		}
		long crc = 0xFFFFFFFFL;
		for (int n = 0; n < buffer.length; n++)
			// n表示要传输的字节数，即CRC值所处理的字节数
			// crc表示32位的crc校验码
			// 得到当前的一个16进制数并与crc的最低8位进行异或运算
			crc = crcTable[(int) (crc ^ buffer[n]) & 0xFF] ^ (crc >> 8);
		crc ^= 0xFFFFFFFFL; // 对crc进行取反运算得到32位的crc校验码，此时crc就是最终所要锁定的CRC数据块

		// 保存crc，高位在前，低位在后
		b[start] = (byte) ((crc & 0xFF000000L) >> 24);
		b[start + 1] = (byte) ((crc & 0x00FF0000) >> 16);
		b[start + 2] = (byte) ((crc & 0x0000FF00) >> 8);
		b[start + 3] = (byte) (crc & 0x000000FF);

		return Image.createImage(b, 0, b.length);
	}
}
