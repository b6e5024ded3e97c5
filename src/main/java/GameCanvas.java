/*
 * Hosts the game's screens and runs its loop. The constructor builds every screen and the
 * SmsSender dialog, seeds the "mapInfor" record store when it has no records, copies four flag
 * bytes from record 7 into GraphicsUtil, selects screen 0 and starts a thread on run(). While
 * shown, each pass of run() either handles dialog keys or updates the current screen, then
 * advances the dialog or calls update2, repaints and pads the pass to 100 ms. The event thread and
 * the loop thread share lastKeyCode, inDialog and hidden, and paint draws the dialog or delegates
 * to currentScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, GameStrings {

    private boolean paused = false;

    /**
     * 当前活动的游戏屏幕.
     */
    private Scene currentScreen;

    /**
     * 游戏主循环线程.
     */
    private Thread gameThread;

    /**
     * 父MIDlet.
     */
    public MIDlet midlet;

    /**
     * Created once in the constructor and picked by switchScreen: 0 mapScreen, 1 menuScreen, 2
     * buildScreen, 3 pauseScreen, 5 shopScreen, 6 helpScreen, 7 gameScreen, 9 splashScreen; go by
     * each field's type, not its name.
     */
    public BattleScreen gameScreen;
    private MenuScreen pauseScreen;
    private MapScreen mapScreen;
    private SoundSettingScreen menuScreen;
    private HelpScreen shopScreen;
    public BuildScreen helpScreen;
    private OptionsScreen buildScreen;
    public SplashScreen splashScreen;

    /**
     * Whether the app is currently hidden or shown.
     */
    private boolean hidden = true;

    /**
     * The last key pressed on the canvas.
     */
    public int lastKeyCode;
    
    /** 对话框模式 */
    public boolean inDialog;

    /** 对话框 */
    public SmsSender dialog;

    /**
     * Constructs this GameCanvas and initializes all sub-screens and settings.
     */
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;

        //创建前置界面实例,初始化页面。
        gameScreen = new BattleScreen(this);
        mapScreen = new MapScreen(this);
        pauseScreen = new MenuScreen(this);
        menuScreen = new SoundSettingScreen(this);
        shopScreen = new HelpScreen(this);
        helpScreen = new BuildScreen(this);
        buildScreen = new OptionsScreen(this);
        splashScreen = new SplashScreen(this);
        // The dialog is fixed at 240 by 320, and paint fills exactly that area black before
        // drawing it.
        dialog = new SmsSender(this, 240, 320,GraphicsUtil.font);

        //检查是否存在主rms，mapInfo，如果不存在则createNew并且存入空信息来初始化
        if (RecordHelper.getRecordCount("mapInfor") == 0) {
            // Seeding runs only when the store has no records, and seven records are added in a
            // fixed order, so on a new store they get record IDs 1 to 7 and record 7 is the 4-byte
            // b5 read below.
            try {
                GraphicsUtil.log("init rms!");
                GraphicsUtil.useCache = true;
                byte[] b0 = new byte[81];
                byte[] b1 = {0, -1, -1, -1, -1, -1, -1, -1, -1};
                byte[] b2 = {0, 0, 0, 0, 0, 0, 0, 0xF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] b3 = new byte[26];
                byte[] b4 = new byte[33];
                byte[] b5 = new byte[4];
                // Deleting first means openRecordStore always creates a fresh store, even if an
                // empty one already exists.
                RecordHelper.deleteRecordStore("mapInfor");
                RecordStore instance = RecordStore.openRecordStore("mapInfor", true);
                instance.addRecord(b0, 0, b0.length);
                byte[] images = "|$|".getBytes();
                instance.addRecord(images, 0, images.length);
                instance.addRecord(b1, 0, b1.length);
                instance.addRecord(b2, 0, b2.length);
                instance.addRecord(b3, 0, b3.length);
                instance.addRecord(b4, 0, b4.length);
                instance.addRecord(b5, 0, b5.length);
                instance.closeRecordStore();
            } catch (Exception e) {
                // A failure is only printed; the constructor still reads record 7 below.
                e.printStackTrace();
            }
        }

        // Each of the first four bytes equal to 1 switches on one GraphicsUtil flag; any other
        // value leaves that flag as it was rather than clearing it.
        byte[] b = RecordHelper.readRecord("mapInfor", 7, 0, 0);
        if (b[0] == 1) {
            GraphicsUtil.paused = true;
        }

        if (b[1] == 1) {
            GraphicsUtil.dirty = true;
        }

        if (b[2] == 1) {
            GraphicsUtil.debugMode = true;
        }

        if (b[3] == 1) {
            GraphicsUtil.verbose = true;
        }

        // Selecting a screen before the thread starts keeps currentScreen non-null for run() and
        // paint().
        this.switchScreen(0);

        this.setFullScreenMode(true);
        
        // 在一个子线程中运行游戏loop.
        // 游戏loop是同步 to ~10 FPS
        // 避免了锁定主线程。
        
        gameThread = new Thread(this);
        // hidden starts true, so the loop only sleeps in 100 ms steps until showNotify clears it.
        gameThread.start();
    }

    /*每一帧的画image*/
    protected final void paint(Graphics g) {
        if(inDialog){
            SmsSender sms = dialog;
            g.setColor(0x000000);
            g.fillRect(0, 0,  sms.width,  sms.height);
            g.setColor(sms.color);
            switch(  sms.status){
                case 0:
                    int offsetY = 30;
                    int l= 2;
                    int m = 2;
                    // n right-aligns "否" with an m-pixel margin, and q puts both choices l pixels
                    // above the bottom edge.
                    int n = sms.width - sms.font.stringWidth("是") - m;
                    int q = sms.height - sms.font.getHeight() - l;
                    
                    g.setClip(0, 0, sms.width, sms.height
                            - sms.font.getHeight() - l);
                    for (int i = 0; i < sms.lines.length; i++) {
                        g.setFont(GraphicsUtil.font);
                        // Line i is drawn at y = 30 - scrollOffset + (fontHeight + 2) * i; with a
                        // 12-pixel font, i = 3 and no scroll, that is 30 + 42 = 72.
                        g.drawString(sms.lines[i], 10, offsetY - sms.scrollOffset + (sms.font.getHeight() + l)
                                * i, 0);
                    }
                    g.setClip(0, 0, sms.width, sms.height);
                    
                    g.drawString("是", m, q,  0);
                    g.drawString("否", n, q,  0);
                    
                    break;
                case 1:
                    int offsetX = ( sms.width -  sms.font.stringWidth( sms.textThree)) >> 1;
                    int k = ( sms.height -  sms.font.getHeight()) >> 1;
                    // Shows 5 to 8 leading characters, one more each frame as run() increments
                    // currentLine, so textThree needs at least 8 characters or substring throws.
                    g.drawString( sms.textThree.substring(0, 5+sms.currentLine % 4),
                            offsetX, k, 0);
                    break;
                case 2:
                    int a = ( sms.width -  sms.font.stringWidth( sms.textOne)) >> 1;
                    int b = ( sms.height -  sms.font.getHeight()) >> 1;
                    g.drawString( sms.textOne, a, b,
                            0);
                    break;
                case 3:
                    int c = ( sms.width -  sms.font.stringWidth( sms.textTwo)) >> 1;
                    int d = ( sms.height -  sms.font.getHeight()) >> 1;
                    g.drawString( sms.textTwo, c, d,  0);
                    break;
                default:
                    break;
            }
        }else{
            g.setFont(GraphicsUtil.font);
            this.currentScreen.render(g);
        }
    }

    /*触摸屏按下事件（不处理）*/
    protected final void pointerPressed(int x, int y) {
    }

    /*记录按下的键*/
    protected final void keyPressed(int keyCode) {
        // Runs on the event thread; in dialog mode run() reads this and resets it to 0 each pass,
        // so a press acts once.
        lastKeyCode = keyCode;
    }

    /*按键释放事件（不处理）*/
    protected final void keyReleased(int keyCode) {
    }

    /*The main game loop thread.*/
    public final void run() {
        // The loop never exits; while hidden it only sleeps.
        while (true) {

            // 如果程序隐藏，则休眠100毫秒以降低资源消耗并等待用户重新激活
            if (hidden) {
                sleepFor(100);
            } else {
                // 游戏循环的主要工作在这边
                int startMillis = (int) System.currentTimeMillis();

                if(inDialog){
                    SmsSender sms = dialog;
                    // In the question state (status 0), -2 scrolls down, -1 scrolls up, -6 sends
                    // and -7 closes; other states ignore keys.
                    switch( this.lastKeyCode){
                        case -2:
                            if (sms.status == 0) {
                                int offsetY = 30;
                                // h is the full text height; scrolling down is allowed only when
                                // it exceeds the dialog and is capped at h - height, e.g. 20 lines
                                // of 14-pixel font give 30 + 320 = 350, so at most 30 pixels.
                                int h = offsetY + (sms.lines.length
                                        * (sms.font.getHeight() + 2));
                                if ((sms.lines != null) && (h > sms.height)) {
                                    sms.scrollOffset += sms.lineSpacing;

                                    if (sms.scrollOffset > (h - sms.height)) {
                                        sms.scrollOffset = h - sms.height;
                                    }
                                }
                            }
                            break;

                        // Scrolling up steps by lineSpacing and clamps at 0, so the top line can
                        // always come back into view.
                        case -1:
                            if ( sms.status == 0) {
                                if ( sms.scrollOffset > 0) {
                                     sms.scrollOffset -= sms.lineSpacing;

                                    if ( sms.scrollOffset < 0) {
                                         sms.scrollOffset = 0;
                                    }
                                }
                            }
                            break;

                        case -6:
                            if ( sms.status == 0) {
                                 sms.send();
                            }
                            break;

                        case -7:
                            if ( sms.status == 0) {
                                 sms.screen.inDialog = false;
                            }
                            break;

                        default:
                            ;
                    }
                    
                    lastKeyCode = 0;
                }else
                currentScreen.update();

                // Second phase: status 1 steps the growing text, while status 2 and 3 close the
                // dialog once currentLine passes 10, about a second at 100 ms per pass.
                if(inDialog){
                    SmsSender sendObj = dialog;
                    switch( sendObj.status){
                        case 0:
                            break;
                        case 1:
                             sendObj.currentLine ++;
                            break;
                        case 2:
                        case 3:
                             sendObj.currentLine ++;
                            if ( sendObj.currentLine > 10) {
                                 sendObj.screen.inDialog = false;
                            }
                            break;
                    }
                }else 
                currentScreen.update2();
                // serviceRepaints blocks until paint has finished, so the frame time measured
                // below includes drawing.
                repaint();
                serviceRepaints();

                int total = (int) System.currentTimeMillis();
                int leftovers = total - startMillis;
                
                // Pads each pass to 100 ms, about 10 frames a second: 30 ms of work sleeps 70; a
                // pass of 100 ms or more does not sleep.
                if (leftovers < 100) {
                    sleepFor(100 - leftovers);
                }
            }
        }
    }

    /**
     * Handler called when the application is hidden.
     */
    public final void hideNotify() {
        // Only the loop thread reads this, and it switches run() to idle sleeping.
        hidden = true;
    }

    /**
     * Handler called when the application becomes visible.
     */
    public final void showNotify() {
        if (hidden) {
            hidden = false;
        }
    }

    /**
     * 将活动屏幕切换为请求的新屏幕ID.
     * 先释放当前屏幕的资源并重置加载界面。
     * 
     * @param newScreenID 屏幕 ID.
     */
    public final void switchScreen(int newScreenID) {
        // The outgoing screen is released even when the new ID selects the same screen again.
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        //重置加载界面
        LoadingScreen.getInstance().reset();
        switch (newScreenID) {
            // IDs 4 and 8, like unknown IDs, keep currentScreen pointing at the screen just
            // released.
            case 4:
            case 8:
                return;
                //显示启动界面
            case 9:
                this.currentScreen = this.splashScreen;
                return;
            case 0:
                this.currentScreen = this.mapScreen;
                return;
            case 3:
                this.currentScreen = this.pauseScreen;
                return;
            case 6:
                this.currentScreen = this.helpScreen;
                return;
            case 5:
                this.currentScreen = this.shopScreen;
                return;
            case 7:
                this.currentScreen = this.gameScreen;
                return;
            case 1:
                this.currentScreen = this.menuScreen;
                return;
            case 2:
                this.currentScreen = this.buildScreen;
                return;
            default:
                break;
        }
    }

    /**
     * Sleeps the game loop thread.
     *
     * @param milliseconds The number of milliseconds to sleep.
     */
    private static void sleepFor(int milliseconds) {
        try {
            // An interrupt is ignored, so a sleep can end early and that pass runs short.
            Thread.sleep(milliseconds);
        } catch (Exception ex) {
        }
    }

}
