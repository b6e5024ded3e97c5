import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes every resource the game loads into src/main/resources: flat-coloured placeholder images
 * stored as GraphicsUtil reads them (.jt), sprite descriptors (.ani), the stage, tower and enemy
 * files, and the conversation and closing texts.
 *
 * Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {

	static final File OUT = new File("src/main/resources");

	/* GraphicsUtil's key: transform uses the low 24 bits of each 32-bit half */
	static final long KEY = 636456364654654634L;

	static final int TILE = 24;

	static final int COLS = 10;

	static final int ROWS = 11;

	public static void main(String[] args) throws IOException {
		images();
		sprites();
		towers();
		enemies();
		for (int s = 0; s <= 8; s++) {
			stage(s);
		}
		texts();
	}

	// ------------------------------------------------------------------ images

	static void images() throws IOException {
		// main menu
		image("/main/mainback", 240, 320, 0x1E2A1E);
		image("/main/titleback", 170, 110, 0x5A4A32);
		indexedImage("/main/titlenum", 40, 40, 0xC8A000);
		image("/main/titlenum2", 40, 40, 0xB07020);
		image("/main/titleword", 160, 50, 0xA03020);
		image("/main/mainframe", 96, 166, 0x6E6E64);
		image("/main/word1", 60, 90, 0xF0D060); // six 15-pixel bands
		image("/main/word2", 60, 90, 0xA09070);
		image("/main/wordback1", 70, 22, 0x804020);
		image("/main/wordback2", 70, 22, 0x403830);
		image("/main/fire1", 40, 20, 0xE06010);
		image("/main/fire2", 40, 20, 0xE08010);
		image("/main/fire3", 40, 20, 0xE0A010);
		// loading screen and build screen
		image("/p1", 140, 70, 0x50483C);
		image("/processyellow", 6, 10, 0xE0C000);
		image("/loading", 120, 22, 0x383028);
		image("/menu_word", 30, 31 * 15, 0x908878); // 15-pixel word rows 0..30
		image("/p2", 121, 25, 0x484040);
		image("/ms", 60, 75, 0x4060A0);
		image("/ss", 60, 75, 0xA04040);
		image("/iconm", 16, 16, 0x3050C0);
		image("/icons", 16, 16, 0xC03030);
		image("/loadgreen", 12, 8, 0x30C030);
		image("/loadred", 12, 8, 0xC03030);
		image("/loadyellow", 12, 8, 0xD0C030);
		image("/shengji", 126, 80, 0x3C3830);
		image("/zhanshu", 226, 240, 0x34302A);
		image("/silinbu", 226, 240, 0x2E2A26);
		// tactics (InventoryItem)
		String[] tactical = { "planebombicon", "suppressicon", "bloodicon", "flareicon", "gasicon",
				"tearicon", "medicicon", "snipericon", "engineericon", "bountyicon" };
		for (int i = 0; i < tactical.length; i++) {
			image("/tactical/" + tactical[i], 20, 20, 0x806040 + i * 0x0A0C10);
		}
		image("/tactical/plane", 60, 30, 0x607080);
		// battle
		image("/arrow", 24, 12, 0xF0F0F0); // two 12x12 frames side by side
		image("/add_money", 7, 88, 0xF0D000); // digits 0-9 at 8 px, coin at y 80
		image("/selecttowercurr", 38, 40, 0x40A040);
		image("/money", 16, 16, 0xE0B000);
		image("/goumai", 230, 240, 0x2A3026);
		image("/num_money", 7, 90, 0xF0F0A0); // ten 9-pixel digits
		image("/num_hp", 5, 90, 0xA0F0A0);
		image("/cursor", TILE * 2, TILE, 0xFFFF40); // two frames of a tile
		image("/entrance_arrow", 26, 15, 0xFF4020); // two 13x15 arrows
		image("/p4", 280, 35, 0x403A34);
		image("/fly", 16, 16, 0x80A0C0);
		image("/man", 16, 16, 0x708050);
		image("/tk", 16, 16, 0x606040);
		image("/bosstk", 16, 16, 0xA04020);
		image("/bossplane", 16, 16, 0x4060E0);
		image("/bosssoldier", 16, 16, 0xC06060);
		image("/rongyuiconm", 14, 14, 0x5070D0);
		image("/rongyuicons", 14, 14, 0xD05050);
		image("/level", 10, 5 * 7, 0xFFD040); // a 7-pixel mark per level
		image("/towerlevel", 17, 17, 0xC0C0C0);
		image("/towersell", 100, 20, 0x604838);
		image("/tshengji", 126, 200, 0x30302C);
		image("/checkbox", 13, 13, 0x30E030);
		image("/result/win", 126, 40, 0xC09020);
		image("/result/lose", 126, 40, 0x606060);
		image("/result/tg", 240, 100, 0x403020);
		image("/conversation/bl", 36, 58, 0xB0A080);
		image("/conversation/sj", 36, 58, 0xB05050);
		image("/conversation/dj", 36, 58, 0x505050);
		image("/conversation/mj", 36, 58, 0x5070B0);
		image("/conversation/xm", 36, 58, 0xB070A0);
		// map: two ground tiles (0 grass, 1 road) and an overlay sheet (0 clear, 1 base mark)
		tiles("/ground", new int[] { 0xFF4A7A30, 0xFFB09060 });
		tiles("/groundtop", new int[] { 0x00000000, 0x80E04020 });
		// enemies and effects
		image("/planeshadowup", 20, 10, 0x202020);
		image("/b_faint", 3 * 18, 13, 0xFFFF80); // three 18x13 frames
	}

	static void image(String path, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		fill(img, 0, 0, w, h, rgb);
		writeJt(path, png(img));
	}

	static void tiles(String path, int[] argb) throws IOException {
		BufferedImage img = new BufferedImage(TILE * argb.length, TILE, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < argb.length; i++) {
			fill(img, i * TILE, 0, TILE, TILE, argb[i]);
		}
		writeJt(path, png(img));
	}

	/**
	 * An indexed-colour PNG: MenuScreen rewrites its palette, which must follow IHDR. The palette
	 * has 64 entries (192 bytes), as drawn art has more than a few colours.
	 */
	static void indexedImage(String path, int w, int h, int rgb) throws IOException {
		byte[] r = new byte[64];
		byte[] g = new byte[64];
		byte[] b = new byte[64];
		r[0] = (byte) (rgb >> 16);
		g[0] = (byte) (rgb >> 8);
		b[0] = (byte) rgb;
		IndexColorModel icm = new IndexColorModel(8, 64, r, g, b);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
		byte[] png = png(img);
		if (!"PLTE".equals(new String(png, 37, 4, StandardCharsets.US_ASCII))) {
			throw new IOException(path + ": PLTE does not follow IHDR");
		}
		writeJt(path, png);
	}

	static void fill(BufferedImage img, int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				img.setRGB(i, j, argb);
			}
		}
	}

	/** The PNG bytes, keeping only the chunks a decoder needs (IHDR, PLTE, tRNS, IDAT, IEND). */
	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		if (!ImageIO.write(img, "png", raw)) {
			throw new IOException("no PNG writer");
		}
		byte[] in = raw.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(in, 0, 8);
		int p = 8;
		while (p < in.length) {
			int len = ((in[p] & 0xff) << 24) | ((in[p + 1] & 0xff) << 16) | ((in[p + 2] & 0xff) << 8) | (in[p + 3] & 0xff);
			String type = new String(in, p + 4, 4, StandardCharsets.US_ASCII);
			if (type.equals("IHDR") || type.equals("PLTE") || type.equals("tRNS") || type.equals("IDAT")
					|| type.equals("IEND")) {
				out.write(in, p, len + 12);
			}
			p += len + 12;
		}
		return out.toByteArray();
	}

	/**
	 * GraphicsUtil.readImageResource's layout: the PNG length, then the PNG padded to 8 bytes with
	 * each 8-byte block written so that transform gives the plain block back.
	 */
	static void writeJt(String path, byte[] png) throws IOException {
		int padded = (png.length + 7) / 8 * 8;
		byte[] data = new byte[padded];
		System.arraycopy(png, 0, data, 0, png.length);
		int k1 = (int) ((KEY >> 32) & 0xffffffL);
		int k2 = (int) (KEY & 0xffffffL);
		for (int i = 0; i < padded; i += 8) {
			int left = getInt(data, i);
			int right = getInt(data, i + 4);
			int storedRight = right ^ k2;
			int storedLeft = left ^ storedRight ^ k1;
			putInt(data, i, storedLeft);
			putInt(data, i + 4, storedRight);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataOutputStream(out).writeInt(png.length);
		out.write(data);
		write(path + ".jt", out.toByteArray());
	}

	static int getInt(byte[] b, int i) {
		return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
	}

	static void putInt(byte[] b, int i, int v) {
		b[i] = (byte) (v >>> 24);
		b[i + 1] = (byte) (v >>> 16);
		b[i + 2] = (byte) (v >>> 8);
		b[i + 3] = (byte) v;
	}

	// ------------------------------------------------------------------ sprite sheets

	static void sprites() throws IOException {
		// towers: eight animations (direction * 2 + firing) of two frames, centred on the tile
		int[] towerColours = { 0x3C6E3C, 0x6E6E3C, 0x6E503C, 0x3C5A6E, 0x8CA0B4, 0xC8501E, 0xA0A0A0, 0x5A463C, 0x8C2828 };
		for (int t = 0; t < towerColours.length; t++) {
			sheet("/tower/tower" + t, 22, 22, towerColours[t], 8, 2);
		}
		// enemies: type i is /soldier/soldier<i>; type 1 draws soldier0's image with its own
		// descriptor. EnemyPlane draws frame frameCount (0..19) of the direction's animation.
		sheet("/soldier/soldier0", 14, 18, 0x787850, 4, 20);
		ani("/soldier/soldier1", 14, 18, 4, 20);
		sheet("/soldier/soldier2", 20, 20, 0x50503C, 4, 20);
		sheet("/soldier/soldier3", 24, 24, 0x506478, 4, 20);
		// effects
		sheet("/missile/towercreate", 22, 22, 0xC8C8C8, 1, 5);
		sheet("/missile/dead", 14, 10, 0x803020, 1, 4);
		sheet("/missile/baozha", 24, 24, 0xF08020, 2, 4);
		sheet("/missile/airdead", 24, 24, 0xF0A040, 1, 4);
		sheet("/missile/yanchanshen", 16, 16, 0xB4B4B4, 1, 2);
		sheet("/missile/fire", 12, 12, 0xF04010, 1, 2);
	}

	static void sheet(String path, int w, int h, int rgb, int anims, int frames) throws IOException {
		image(path, w, h, rgb);
		ani(path, w, h, anims, frames);
	}

	/** NameIndex's descriptor: every frame is the whole image, drawn centred on its point. */
	static void ani(String path, int w, int h, int anims, int frames) throws IOException {
		Bin b = new Bin();
		b.u1(anims);
		for (int a = 0; a < anims; a++) {
			b.u1(frames);
			for (int f = 0; f < frames; f++) {
				b.u2(0).u2(0).u2(w).u2(h).u2(w / 2).u2(h / 2);
			}
		}
		write(path + ".ani", b.bytes());
	}

	// ------------------------------------------------------------------ towers

	/* rows of a tower table: 0 damage, 1 range, 2 interval (0.1 s), 3 price, 4 targets, 8 stun %, 9 slow %, 10 effect time */
	static void towers() throws IOException {
		Bin b = new Bin();
		b.u4(0x54575231).u1(1).u1(9);
		tower(b, 0, "M1891-30狙击步枪手", "射程远、威力大的狙击手，专打步兵，对装甲效果差，不能对空。", 0, 0, 0,
				new int[] { 100, 30, 0 },
				new int[][] { { 20, 30, 45, 65 }, { 70, 75, 80, 85 }, { 15, 14, 13, 12 }, { 50, 40, 60, 80 }, { 1, 1, 1, 1 } }, null);
		tower(b, 1, "M1910重机枪手", "射速极快的重机枪，适合压制成群的步兵。", 0, 0, 0,
				new int[] { 100, 20, 0 },
				new int[][] { { 5, 7, 10, 14 }, { 55, 60, 65, 70 }, { 4, 4, 3, 3 }, { 60, 45, 65, 90 }, { 1, 2, 2, 3 } }, null);
		tower(b, 2, "A-19加农炮", "威力强大的加农炮，炮弹可溅射伤害周围敌人，克制坦克。", 0, 6, 20,
				new int[] { 60, 100, 0 },
				new int[][] { { 25, 38, 55, 75 }, { 70, 75, 80, 85 }, { 20, 19, 18, 17 }, { 80, 60, 80, 110 }, { 1, 1, 1, 1 } }, null);
		tower(b, 3, "M19防空炮", "专门对付敌机的防空炮，不能攻击地面部队。", 0, 8, 0,
				new int[] { 0, 0, 100 },
				new int[][] { { 12, 18, 26, 36 }, { 80, 85, 90, 95 }, { 6, 6, 5, 5 }, { 70, 50, 70, 100 }, { 1, 1, 2, 2 } }, null);
		tower(b, 4, "SCR-268雷达", "探测范围内的隐形敌人，使其暴露给其他防御塔，自身不攻击。", 1, 0, 0,
				new int[] { 0, 0, 0 },
				new int[][] { { 0, 0, 0, 0 }, { 60, 70, 80, 90 }, { 10, 10, 10, 10 }, { 60, 40, 60, 80 }, { 5, 6, 7, 8 } }, null);
		tower(b, 5, "火焰喷射台", "近距离喷射火焰，同时烧灼多个地面目标。", 0, 0, 0,
				new int[] { 100, 60, 0 },
				new int[][] { { 8, 12, 17, 24 }, { 40, 45, 50, 55 }, { 5, 5, 4, 4 }, { 90, 60, 80, 110 }, { 2, 2, 3, 3 } },
				new int[][] { null, null, { 1, 1, 2, 2 } });
		tower(b, 6, "烟雾弹塔", "发射烟雾弹，使范围内的敌人减速。", 1, 6, 0,
				new int[] { 50, 50, 0 },
				new int[][] { { 3, 5, 7, 9 }, { 60, 65, 70, 75 }, { 15, 15, 15, 15 }, { 70, 50, 70, 90 }, { 2, 3, 3, 4 } },
				new int[][] { null, { 30, 40, 50, 60 }, { 2, 2, 3, 3 } });
		tower(b, 7, "迫击炮", "远程曲射火炮，溅射伤害，并有几率震晕敌人。", 0, 6, 24,
				new int[] { 80, 80, 0 },
				new int[][] { { 30, 45, 65, 90 }, { 80, 85, 90, 95 }, { 25, 24, 23, 22 }, { 100, 70, 90, 120 }, { 1, 1, 1, 1 } },
				new int[][] { { 10, 15, 20, 25 }, null, { 1, 1, 2, 2 } });
		tower(b, 8, "喀秋莎火箭炮", "齐射火箭弹覆盖大片区域，对地对空都有杀伤。", 0, 8, 28,
				new int[] { 100, 100, 50 },
				new int[][] { { 40, 60, 85, 115 }, { 90, 95, 100, 105 }, { 30, 29, 28, 27 }, { 120, 80, 100, 140 }, { 2, 2, 3, 3 } }, null);
		write("/tower.dat", b.bytes());
	}

	/**
	 * One EnemyConfig record. rows: damage, range, interval, price and targets per level;
	 * effects: stun %, slow % and effect time per level (rows 8 to 10), null for none.
	 */
	static void tower(Bin out, int type, String name, String description, int index, int attackType, int splash,
			int[] params, int[][] rows, int[][] effects) {
		int levels = rows[0].length;
		Bin b = new Bin();
		b.u1(type).str(name).str(description).str("");
		b.u2(0).u2(0).u1(0).u1(0);
		b.u1(index).u1(attackType).u1(levels).u2(splash);
		b.u1(params[0]).u1(params[1]).u1(params[2]);
		b.u2(0);
		b.u2(11).u2(levels).u1(2);
		for (int r = 0; r < 11; r++) {
			int[] row = null;
			if (r < rows.length) {
				row = rows[r];
			} else if (r >= 8 && effects != null) {
				row = effects[r - 8];
			}
			for (int l = 0; l < levels; l++) {
				b.u2(row == null ? 0 : row[l]);
			}
		}
		out.record(b);
	}

	// ------------------------------------------------------------------ enemies

	static final int INFANTRY = 0, STEALTH = 1, TANK = 2, PLANE = 3;

	static void enemies() throws IOException {
		Bin b = new Bin();
		b.u4(0x454E4D31).u1(1).str("德军").u1(4);
		int[][] types = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 2, 0 } }; // {kind, stealth}
		for (int i = 0; i < types.length; i++) {
			Bin r = new Bin();
			r.u1(types[i][0]).u1(types[i][1]);
			b.record(r);
		}
		write("/enemy.dat", b.bytes());
	}

	// ------------------------------------------------------------------ stages

	/*
	 * The map, 10 x 11 tiles of 24 pixels: the road enters at the top of column 7
	 * (type 4), winds down and left to column 5, back right and ends at the base at the bottom of
	 * column 7 (type 5), so aircraft fly straight down column 7. All other cells are buildable
	 * (type 0), among them the tutorial's cells 7,6 8,3 4,6 4,4 and 3,4 (column, row). The stages
	 * after the two tutorials are larger than the 240 x 270 view (13 x 14 tiles, the road going on
	 * down column 7 to the base in the last row), so the view scrolls with the cursor.
	 */
	static final int[][] ROAD = { { 7, 1 }, { 7, 2 }, { 7, 3 }, { 7, 4 }, { 6, 4 }, { 5, 4 }, { 5, 5 }, { 5, 6 },
			{ 5, 7 }, { 5, 8 }, { 6, 8 }, { 7, 8 }, { 7, 9 } };

	static void stage(int s) throws IOException {
		int COLS = s < 2 ? MakeResources.COLS : 13;
		int ROWS = s < 2 ? MakeResources.ROWS : 14;
		int[] map = new int[ROWS * COLS];
		for (int[] c : ROAD) {
			map[c[1] * COLS + c[0]] = (1 << 10) | 1;
		}
		for (int r = 10; r < ROWS - 1; r++) {
			map[r * COLS + 7] = (1 << 10) | 1;
		}
		map[0 * COLS + 7] = (1 << 10) | 4;
		map[(ROWS - 1) * COLS + 7] = (1 << 10) | (1 << 4) | 5;

		Bin b = new Bin();
		b.u4(0x53544731).u1(1).str("第" + (s + 1) + "关").str("");
		b.u2(s == 0 ? 300 : 180 + 20 * s).u2(20);
		b.str("tower.dat").str("enemy.dat");
		b.u2(0).str("ground.png").u1(0).u1(2);
		b.str("groundtop.png").u1(0).u1(2);
		b.u2(0).u2(ROWS).u2(COLS).u1(0);
		for (int i = 0; i < map.length; i++) {
			b.u2(map[i]);
		}
		List<int[]> waves = waves(s);
		b.u1(waves.size());
		for (int i = 0; i < waves.size(); i++) {
			int[] w = waves.get(i); // type, amount, hp, speed, reward, damage
			b.u2(i).u1(w[0]).u1(w[1]).u4(2000);
			b.u2(0).u2(w[5]).u2(0);
			b.u1(0).u1(0); // entrance mode, path
			b.u1(w[2]).u1(w[3]).u1(w[4]);
			b.u1(0).u1(0); // formation, flag
		}
		write("/" + s + ".stage", b.bytes());
	}

	/*
	 * Waves of a stage. Bosses (one to three enemies) stand where the code names them: stage 0
	 * wave 14 (虎王), stage 1 wave 19 (喷气战斗机), stage 3 waves 16 (刺客) and 24 (ME262), stage 4
	 * wave 18 (彪马).
	 */
	static List<int[]> waves(int s) {
		int[] counts = { 16, 21, 15, 26, 20, 15, 20, 15, 20 };
		List<int[]> list = new ArrayList<>();
		for (int w = 0; w < counts[s]; w++) {
			int type;
			if (s == 0) {
				// infantry while the tutorial builds the first towers, tanks once the cannon
				// stands (wave 8), aircraft once the anti-aircraft gun stands (wave 9)
				type = w < 8 ? INFANTRY : w == 8 ? TANK : w % 3 == 0 ? PLANE : w % 3 == 1 ? INFANTRY : TANK;
			} else {
				int[] cycle = { INFANTRY, TANK, INFANTRY, PLANE, STEALTH };
				type = cycle[w % cycle.length];
				if (s == 5 && w % 2 == 1) {
					type = PLANE;
				} else if (s == 7 && w % 2 == 1) {
					type = TANK;
				}
			}
			int boss = 0;
			if (s == 0 && w == 14) {
				type = TANK;
				boss = 1;
			} else if (s == 1 && w == 19) {
				type = PLANE;
				boss = 1;
			} else if (s == 3 && w == 16) {
				type = STEALTH;
				boss = 1;
			} else if (s == 3 && w == 24) {
				type = PLANE;
				boss = 1;
			} else if (s == 4 && w == 18) {
				type = TANK;
				boss = 1;
			} else if (s >= 6 && w % 10 == 9) {
				boss = 3;
			}
			int hp = s == 0 ? 15 + 2 * w : 20 + 4 * w + 12 * s; // the tutorial stays easy
			int speed = 100;
			int reward = 5;
			int amount = 6 + w / 4;
			if (type == TANK) {
				hp = hp * 2;
				speed = 75;
				reward = 10;
				amount = 4 + w / 5;
			} else if (type == PLANE) {
				hp = hp * 3 / 2;
				speed = 140;
				reward = 8;
				amount = 5 + w / 5;
			} else if (type == STEALTH) {
				reward = 7;
			}
			int damage = 1;
			if (boss > 0) {
				amount = boss;
				hp = s <= 1 ? 150 : 255;
				reward = 40;
				damage = 5;
			}
			list.add(new int[] { type, amount, Math.min(hp, 255), speed, reward, damage });
		}
		return list;
	}

	// ------------------------------------------------------------------ texts

	static void texts() throws IOException {
		text(0, new String[] {
				"波军指挥官:德军越过了边境，我们的主力师团正在撤退，必须在这里挡住他们！",
				"苏军指挥官:我来教你布置防线。先看看这次的任务。",
				"苏军指挥官:用方向键移动光标，光标所在的格子就是要建造的位置。",
				"苏军指挥官:左上角是你的金钱，建造和升级防御塔都要花钱，消灭敌人可以赚钱。",
				"苏军指挥官:右上角是基地的生命，敌人走到基地会扣生命，生命为零就失败了。",
				"苏军指挥官:上方中间显示接下来几波敌人的种类：步兵、坦克还是飞机。",
				"苏军指挥官:屏幕最下面是操作栏，按确认键建造，选中已有的塔可以升级或出售。",
				"苏军指挥官:敌人来了！在绿色闪烁的格子建造M1891-30狙击步枪手，并把它升到二级。",
				"苏军指挥官:很好！狙击手射程远、威力大，最适合对付德军步兵。",
				"苏军指挥官:敌人越来越多，在绿色闪烁的格子建造M1910重机枪手。",
				"苏军指挥官:重机枪射速很快。现在把M1910重机枪手升一级。",
				"苏军指挥官:德军坦克要来了！在绿色闪烁的格子建造A-19加农炮，并升到二级。",
				"苏军指挥官:加农炮能溅射伤害。德军飞机快到了，在任何可建造的格子造一门M19防空炮。",
				"苏军指挥官:防空炮只打飞机。现在你已经会用所有基本的防御塔了。",
				"苏军指挥官:教学结束！坚持住，掩护主力师团撤退完毕！",
		});
		text(1, new String[] {
				"德军指挥官:虎王坦克竟然被击毁了？最后的部队，全部压上！",
				"波军指挥官:主力就快撤完了，守住最后一波！",
		});
		text(2, new String[] {
				"苏军指挥官:布列斯特要塞告急，德军32师正向这里推进。",
				"德军指挥官:我们的特种步兵身穿伪装，你们根本看不见！",
				"苏军指挥官:隐形敌人只有被雷达发现后，其他防御塔才能攻击。",
				"苏军指挥官:新的防御塔SCR-268雷达已经可以建造了。",
				"苏军指挥官:此外，战术“飞机轰炸”也已经准备好。",
				"苏军指挥官:先在绿色闪烁的格子建造SCR-268雷达。",
				"苏军指挥官:雷达建好了！再在绿色闪烁的格子建造M1891-30狙击步枪手。",
				"苏军指挥官:隐形敌人进入雷达范围就会暴露，狙击手会消灭他们。",
				"苏军指挥官:大批敌人来了，快用战术“飞机轰炸”！",
				"苏军指挥官:战术用过之后需要冷却，冷却完毕才能再次使用。",
				"苏军指挥官:按“0”键使用战术“飞机轰炸”！",
		});
		text(4, new String[] {
				"盟军指挥官:莫德林防线必须再坚持10分钟，后方正在集结。",
				"德军指挥官:全线进攻，不要给他们喘息的机会！",
				"盟军指挥官:新的烟雾弹塔可以让敌人减速，好好利用它。",
		});
		text(6, new String[] {
				"盟军指挥官:德军已经攻入北城区，把他们赶出去！",
				"德军指挥官:派出刺客，先解决他们的指挥部！",
				"盟军指挥官:迫击炮已经可以建造，它能震晕敌人。",
		});
		text(8, new String[] {
				"盟军女指挥官:东城区的居民还没有撤完，守住这里！",
				"德军指挥官:彪马装甲车，冲过去！",
		});
		text(10, new String[] {
				"盟军指挥官:市中心还有残余的德军，一个也不要放过。",
				"德军指挥官:空军会掩护我们，轰炸他们的阵地！",
				"盟军指挥官:火焰喷射台已经可以建造，近距离威力惊人。",
		});
		text(12, new String[] {
				"苏军指挥官:德军发起了疯狂的进攻，撑住20分钟！",
				"德军指挥官:不惜一切代价，拿下这座城市！",
		});
		text(14, new String[] {
				"盟军指挥官:这块高地是战略要地，决不能落入德军手中。",
				"德军指挥官:装甲部队全部压上！",
				"盟军指挥官:喀秋莎火箭炮已经可以建造，用它覆盖敌人的装甲部队。",
		});
		text(16, new String[] {
				"德军指挥官:赶死队，最后一次冲锋！",
				"苏军指挥官:消灭他们，胜利就在眼前！",
		});
		write("/result/tg.txt", ("经过艰苦的战斗，我们终于挡住了德军的最后一次反扑。"
				+ "$战争远未结束，但每一道守住的防线，都让胜利更近了一步。"
				+ "$向所有坚守阵地的战士致敬！").getBytes(StandardCharsets.UTF_8));
	}

	static void text(int n, String[] lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\r\n");
		}
		write("/conversation/conversation" + n + ".txt", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ output

	static void write(String path, byte[] data) throws IOException {
		File f = new File(OUT, path.substring(1));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** Big-endian writer in ByteReader's units (strings: 2-byte length and UTF-8). */
	static class Bin {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bin u1(int v) {
			out.write(v);
			return this;
		}

		Bin u2(int v) {
			out.write(v >> 8);
			out.write(v);
			return this;
		}

		Bin u4(int v) {
			return u2(v >>> 16).u2(v & 0xffff);
		}

		Bin str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			u2(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		/** A record led by its total length, the 2 length bytes included. */
		Bin record(Bin body) {
			byte[] b = body.bytes();
			u2(b.length + 2);
			out.write(b, 0, b.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
