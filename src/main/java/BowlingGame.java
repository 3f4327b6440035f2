/*
 * Runs a 3D ten-pin bowling game on a MIDP Canvas. When run() executes on a thread, it loops every
 * 50 ms: it samples the key bits in keyState into heldKeys and newly pressed pressedKeys, lets
 * updateFrame and updateGame advance whatever gameState selects, then repaints synchronously.
 * paint renders an M3G scene of the ground, the ball group and ten duplicated pin meshes, each
 * placed from ballStates, and then draws 2D overlays cut from sprite sheets. A shot moves through
 * STATE_AIM, POWER, DIRECTION, THROW and ROLL, then RESULT and either AFTER_SHOT or GAME_END;
 * recordThrow and computeFrameScores fill frameScores. loadResources must finish before any
 * play-state paint or update, and settings plus the high score persist in a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import app.render.SpriteRenderer;

/**
 * Extends Canvas so it gets key events and paints the game, and is its own CommandListener for the
 * canvas and for the name-entry Form built in showScoreDialog.
 */
public class BowlingGame extends Canvas implements CommandListener,Runnable
{
    public static final int SOFT_KEY_HIDDEN      = 0;
    public static final int SOFT_KEY_SHOWN       = 1;
    /**
     * Label id drawn in the bottom-left corner, where SOFT_NONE draws nothing; it also gates
     * pausing, since key -6 opens the pause menu only while this is SOFT_MENU.
     */
    int leftSoftKey = SOFT_NONE;
    int rightSoftKey = SOFT_NONE;

    /**
     * Soft key label ids, each selecting a 5-pixel row of keyIconsImage. SOFT_OK and SOFT_BACK
     * double as the slot index passed to setSoftKey: 0 for the left slot, 1 for the right.
     */
    public final static int SOFT_OK     = 0;
    public final static int SOFT_BACK   = 1;
    public final static int SOFT_MENU   = 2;
    public final static int SOFT_SUBMIT = 3;
    public final static int SOFT_RETRY  = 4;
    public final static int SOFT_NONE   = 5;
    Font font;
    /**
     * Shared M3G context: renderScene binds it to the canvas Graphics and renderBalls releases it,
     * so within one paint the two always run as a pair.
     */
    Graphics3D graphics3D = Graphics3D.getInstance();
    Light ambientLight = new Light();
    Light directionalLight = new Light();
    Mesh groundMesh;
    /**
     * Index 0 is the ball's mesh, taken from ballGroup; 1 to 10 are copies of the pin mesh,
     * matching the indices of ballStates and pinDown.
     */
    Mesh[] pinMeshes = new Mesh[11];
    Transform cameraTransform = new Transform();
    Camera camera = new Camera();
    Group sceneRoot = new Group();
    Background background = new Background();
    SpriteRenderer aimStripRenderer = new SpriteRenderer();
    Group ballGroup;
    /**
     * Bounces between 85 and 490 in steps of 15 in STATE_POWER; launchBall scales the ball's speed
     * by powerMeter * 14 + 3000.
     */
    int powerMeter = 0;
    /**
     * 0 means sound on and 1 off; playSound and stopSound act only while it is 0. Persisted as the
     * first byte of record 1.
     */
    byte soundEnabled = 0;
    /**
     * 0 means vibration on and 1 off, toggled by XOR in the settings menu and persisted as the
     * second byte of record 1.
     */
    byte vibrationEnabled = 0;
    /**
     * Best total, shown on the title as three digits and stored as a short after the two flag
     * bytes.
     */
    short highScore = 0;
    /**
     * Total handed to the name dialog and the uploader; a value of zero or less makes
     * showScoreDialog skip the form and report that nothing was uploaded.
     */
    short pendingScore = 0;
    int[] rankScores = new int[10];
    String[] rankNames = new String[10];
    /**
     * Row 0 or 1 on STATE_SUBMIT, toggled by up or down: 0 opens the name dialog, 1 sends request
     * 1 to the uploader.
     */
    int menuCursor = 0;
    public static final int MAX_SPIN_LEVEL = 100;
    /**
     * Values of gameState that paint and updateGame switch on; 10 to 14 are the steps of one shot,
     * and a value with no case, such as the 100 set in the constructor, draws and updates nothing.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOGO = 1;
    public static final int STATE_TITLE = 2;
    public static final int STATE_SETTINGS = 3;
    public static final int STATE_HELP = 4;
    public static final int STATE_INFO = 5;
    public static final int STATE_SUBMIT = 6;
    public static final int STATE_STATUS = 7;
    public static final int STATE_HIGHSCORES = 8;
    public static final int STATE_RESULT_SCREEN = 9;
    public static final int STATE_AIM = 10;
    public static final int STATE_POWER = 11;
    public static final int STATE_DIRECTION = 12;
    public static final int STATE_THROW = 13;
    public static final int STATE_ROLL = 14;
    public static final int STATE_PAUSE_MENU = 20;
    public static final int STATE_AFTER_SHOT = 19;
    public static final int STATE_GAME_END = 21;
    public static final int STATE_RESULT = 22;
    /**
     * Sprite sheets, many cut into cells by drawClippedImage: scoreDigitsImage holds 4-pixel-wide
     * digits, numberCoverImage 7-pixel ones and spinDigitsImage 5-pixel ones.
     */
    Image powerBackImage;
    Image powerSliderImage;
    Image pinsHeaderImage;
    Image pinSmallImage;
    Image scoreFrameImage;
    Image frameFrameImage;
    Image strikeMarkImage;
    Image scoreDigitsImage;
    Image highTitleImage;
    Image scoreTitleImage;
    Image topBannerImage;
    Image numberCoverImage;
    Image loadingImage;
    Image ballGaugeImage;
    Image spinArrowImage;
    Image spinDigitsImage;
    Image coverImage;
    Image menuBackImage;
    Image coverArrowImage;
    Image bottomBarImage;
    Image keyIconsImage;
    Image selectBarImage;
    Image menuWordsImage;
    Image logoImage;
    Image shotBannerImage;
    Image waitBackImage;
    /**
     * Image 0 is the aim gauge; images 1 to 7 are the arrows picked by aimIndex + 1.
     */
    Image[] aimArrowImages = new Image[8];
    /**
     * Sideways aim from -23 to 23, stepped by one per tick in STATE_DIRECTION; launchBall sends
     * the ball toward the world point x = aimPower * 1000, z = 1000.
     */
    int aimPower = 0;
    int gameState = 0;
    int pendingCount = 0;
    /**
     * State that was active when the pause menu opened. Resuming restores it, and renderThrowView
     * reads it to hold its judging timer while a roll is paused.
     */
    int previousState = 0;
    /**
     * Tick counter reused by the logo delay, the title and settings arrow blink, the after-shot
     * delay and the pin-view delay in renderThrowView; each of these resets it to 0 when it moves
     * on.
     */
    int frameTimer = 0;
    boolean isPaused = false;
    /**
     * 1-based frame being bowled, from 1 to 12, where 11 and 12 hold only tenth-frame bonus balls.
     */
    int currentFrame = 0;
    /**
     * 1 for the first ball of a frame and 2 for the second; recordThrow switches it, and
     * checkFrameFinished uses it to tell a strike from a spare.
     */
    byte throwIndex = 0;
    /**
     * Step direction of +1 or -1 shared by the power meter, the aim sweep and the spin keys, so
     * the aim sweep starts in whatever direction the power meter was last moving.
     */
    byte swingDirection = 0;
    /**
     * 0 until checkPinHit registers the first hit of a shot, then 1; renderThrowView sets 2 once
     * it has played the strike sound and vibration. prepareNextBall clears it.
     */
    int pinsKnockedFlag = 0;
    /**
     * Local name and score table: showScoreDialog asks it for a free slot, the name form's thread
     * inserts into it, and updateUploadState reads its entries for the high score list.
     */
    ScoreStore scoreTable;
    String playerName;
    int unusedIndex;
    Random spareRandom = new Random();
    Thread gameThread = null;
    static final byte FLAG_NONE = 0;
    static final byte FLAG_HIT = 1;
    static final byte FLAG_SPARE = 2;
    /**
     * Rows 0 and 2 supply the name form's title, prompt and field label and the waiting form's
     * title and two lines, used by showScoreDialog and commandAction.
     */
    String[][] highScoreTexts = {
        {"Input High Scores", "New High Scores", "Your name"},
        {"\u6700\u9ad8\u5206", "\u8fd8\u6ca1\u6709\u6700\u9ad8\u5206\u8bb0\u5f55"},
        {"Save High Scores", "Save High Scores", "Waiting..."}
    };
    ScoreUploader scoreUploader;
    ScoreStore.Entry[] scoreEntries;
    /**
     * Picked by statusTextIndex on STATE_STATUS; index 2 also draws entries 3 and 4 underneath it.
     */
    String[] statusTexts = {
        "Connecting...", "Connecting error", "Your scores", "not upload", ""
    };
    int statusTextIndex = 0;
    /**
     * One row per frame 1 to 12, so frame f is row f - 1: [0] pins on the first ball, [1] pins on
     * the second, [2] running total, which computeFrameScores fills only for rows 0 to 9.
     */
    int[][] frameScores = new int[12][3];
    /**
     * Cells of menuBackImage as {x, y, width, height}, 11 pixels per row. 0 to 5 are the title
     * items, 1 to 4 also serve as headers of the settings, name, rules and info screens, 6 and 7
     * label the settings rows, and 8 plus a flag value picks one of two setting values.
     */
    int[][] menuRects = {
        {14, 0, 39, 11}, {6, 11, 54, 11},
        {13, 22, 41, 11}, {18, 33, 31, 11},
        {11, 44, 43, 11}, {20, 55, 27, 11},
        {10, 66, 44, 11}, {0, 77, 65, 11},
        {23, 88, 18, 11}, {21, 99, 24, 11}
    };
    /**
     * Cursor shared by the title menu (0 to 5), the settings rows (0 or 1), the rules pages (0 to
     * 3) and the pause menu (0 to 2); screens set it back to 0 when they hand over.
     */
    int selectedItem = 0;
    /**
     * Four pages of ten lines; drawRulesScreen shows page selectedItem.
     */
    String[][] ruleTexts = {
        {
            "\u6e38\u620f\u89c4\u5219", "\u6bcf\u5c40\u5c06\u670910\u4e2a\u683c\u3002\u5982\u679c",
            "\u7b2c\u4e00\u6b21\u6295\u7403\u5c0610\u683c\u74f6\u5168",
            "\u90e8\u51fb\u5012\uff0c\u5219\u662f\u201c\u5168\u4e2d\u201d",
            "\uff0c\u5e76\u4e14\u4ee3\u8868\u8fd9\u4e2a\u683c\u7ed3\u675f\uff1b",
            "\u5982\u679c\u7b2c\u4e00\u6b21\u6295\u7403\u540e\u6ca1\u6709",
            "\u51fb\u5012\u5168\u90e8\u768410\u683c\u74f6\uff0c\u5219",
            "\u53ef\u4ee5\u6709\u7b2c\u4e8c\u6b21\u6295\u7403\u673a\u4f1a\uff0c",
            "\u5982\u679c\u51fb\u5012\u5168\u90e8\u5269\u4f59\u7684\u7403",
            "\u74f6\uff0c\u5219\u662f\u201c\u8865\u4e2d\u201d\u3002\u5982"
        }, {
            "\u679c\u7b2c\u4e8c\u6b21\u6295\u7403\u540e\uff0c\u8fd8\u6709",
            "\u5269\u4f59\u7684\u7403\u74f6\uff0c\u5219\u662f\u201c\u5931",
            "\u7403\u201d\u3002", "\u5206\u6570\u8ba1\u7b97",
            "\u5f53\u83b7\u5f97\u5168\u4e2d\u65f6\uff0c\u5219\u5f97\u5230",
            "10\u5206\uff0c\u4e14\u5206\u6570\u5c06\u7d2f\u52a0\u4e0b",
            "\u4e24\u6b21\u6295\u7403\u6240\u5f97\u7684\u5206\u6570\uff1b",
            "\u5f53\u83b7\u5f97\u8865\u4e2d\u65f6\uff0c\u4e5f\u5f97\u5230",
            "10\u5206\uff0c\u5206\u6570\u5c06\u7d2f\u52a0\u4e0b\u4e00",
            "\u6b21\u6295\u7403\u6240\u5f97\u7684\u5206\u6570\uff1b\u5f53"
        }, {
            "\u83b7\u5f97\u5931\u7403\u65f6\uff0c\u5206\u6570\u5c31\u662f",
            "\u51fb\u5012\u7684\u74f6\u6570\u3002\u603b\u5206\u5c31\u662f",
            "\u7b2c10\u683c\u7684\u5206\u6570\u3002\u5982\u679c\u5728",
            "\u6700\u540e\u4e00\u683c\u4e2d\u83b7\u5f97\u5168\u4e2d\u65f6\uff0c",
            "\u5c06\u518d\u6b21\u83b7\u5f97\u4e24\u6b21\u6295\u7403\u673a",
            "\u4f1a\uff0c\u5982\u679c\u83b7\u5f97\u8865\u4e2d\u65f6\uff0c",
            "\u5c06\u518d\u6b21\u83b7\u5f97\u4e00\u6b21\u6295\u7403\u673a", "\u4f1a\u3002", "",
            ""
        }, {
            "\u64cd\u4f5c\u65b9\u6cd5", "1\uff1a\u6309\u5de6\u3001\u53f3\u952e\u62164\u30016\u952e",
            "\u6765\u786e\u5b9a\u7403\u7684\u4f4d\u7f6e\uff1b",
            "2\uff1a\u6309\u786e\u5b9a\u952e\u62165\u952e\u6765\u786e",
            "\u5b9a\u6295\u63b7\u7684\u529b\u91cf\uff1b",
            "3\uff1a\u6309\u786e\u5b9a\u952e\u62165\u952e\u6765\u786e",
            "\u5b9a\u6295\u7403\u7684\u65b9\u5411\uff1b",
            "4\uff1a\u6309\u5de6\u3001\u53f3\u952e\u62164\u30016\u952e",
            "\u6765\u52a0\u5f3a\u7403\u7684\u65cb\u8f6c\u3002", ""
        }
    };
    /**
     * 0 to 2, chosen at random by checkFrameFinished; drawResultScreen shows lines messageIndex *
     * 2 and messageIndex * 2 + 1 of the row for the shot's outcome.
     */
    int messageIndex = 0;
    /**
     * Four rows of six lines chosen in drawResultScreen by outcome: row 3 for a strike, 2 for a
     * spare, 0 when the first ball leaves all ten pins standing, 1 for anything else.
     */
    String[][] messageTexts = {
        {
            "\u554a\u54c8\u54c8\u54c8\u54c8\uff01", "\u4f60\u8fd9\u4e2a\u8870\u4eba\uff01",
            "\u8fd9\u5bb6\u4f19\u6ca1\u89c1\u8fc7\uff0c", "\u6765\u5e72\u4ec0\u4e48\u7684\uff01",
            "\u6211\u5c31\u4e0d\u8bf4\u4f60\u4ec0\u4e48\u4e86\uff01", ""
        }, {
            "\u5dee\u90a3\u4e48\u4e00\u70b9\u70b9\u5594\uff01", "",
            "\u5927\u4f19\u513f\u5f88\u751f\u6c14\uff0c",
            "\u540e\u679c\u5f88\u4e25\u91cd\uff01", "\u4f60\u7684\u7403\u6280\u771f\u662f",
            "\u76f8\u5f53\u51d1\u5408\uff01"
        }, {
            "\u518d\u7ed9\u4f60\u4e00\u6b21\u673a\u4f1a\uff01", "",
            " \u4e00\u5207\u5c3d\u5728\u638c\u63e1\uff01", "",
            "\u4f60\u53ea\u8981\u505a\u5f97\u66f4\u5f7b\u5e95\uff01", ""
        }, {
            "\u597d\u7403\uff01\u597d\u7403\uff01\u8499\u7684\u5427\uff1f",
            "\u8fd0\u6c14\u4e0d\u9519\u5594\uff01\uff01", "1234-2234-3234",
            "\u518d\u6765\u4e00\u6b21\uff01", "I \u670d\u4e86 you\uff01", ""
        }
    };
    /**
     * Set to 176 by 208 in the constructor; all layout arithmetic uses these rather than querying
     * the canvas size.
     */
    public int screenWidth = 0;
    public int screenHeight = 1;
    /**
     * commandAction compares Command labels with these: index 0 returns to the canvas and index 2
     * submits the entered name.
     */
    String[] commandLabels = {"Back", "OK1", "OK"};
    int[] keyTable = {-400, -2, -128, -2, -105, -2, -102, -8, -93, -16, -78, -16, -66, -7, -63, -2};
    /**
     * Rolling angle of the ball mesh in degrees, advanced by twice the scene distance moved per
     * paint and wrapped past 360.
     */
    int ballAngle = 0;
    /**
     * Ball scene x and scene z from the last renderBalls call; prevBallY holds the z value.
     */
    int prevBallX;
    int prevBallY = 0;
    /**
     * Scratch arrays handed to aimStripRenderer; vertexBuffer holds the aim strip's four corners
     * as x, y, z triples.
     */
    int[] colorBuffer = new int[1];
    byte[] normalBuffer = new byte[1];
    short[] vertexBuffer = new short[12];
    short[] texCoordBuffer = new short[8];
    /**
     * 0 to 6, derived from aimPower in updateAim and used to pick the arrow image and its screen
     * offset; prepareNextBall sets the centre value 3.
     */
    int aimIndex;
    /**
     * Paint counter that drives the loading dots.
     */
    int blinkTimer;
    /**
     * Set by checkFrameFinished to the number of pins still standing, or to 11 when a second ball
     * clears the rack (a spare).
     */
    int standingPins = 0;
    int resetCounter = 0;
    /**
     * Left edge of the result banner: it starts at 260, off the 176-pixel screen, and moves 10
     * left per paint until it is right-aligned.
     */
    int sliderX = 260;
    /**
     * Rises by 2 per paint once the banner has arrived; at 50 drawResultScreen hands back to
     * STATE_ROLL.
     */
    int sliderOffset = 0;
    /**
     * Set when the result screen ends, so that renderThrowView then records the throw
     * checkFrameFinished held back.
     */
    boolean ballLanded = false;
    /**
     * Index 0 is the ball and 1 to 10 are pins. x is sideways (scene x = -x/400), z is lane
     * distance (scene z = z/400; pins 0 to -31176, ball from 720000). y is height, tilt is
     * the tilt in degrees, and tiltAxisX and tiltAxisY the tilt axis.
     */
    Counters[] ballStates = new Counters[11];
    /**
     * Per-object velocity in the same units as ballStates, applied as velocity * 1800 / 1000 per
     * physics tick; only x and z are used.
     */
    Counters[] ballVelocities = new Counters[11];
    Random random = new Random();
    /**
     * For 1 to 10, true once the pin has been hit; for 0, true while the ball is rolling. A true
     * entry makes updateBallPhysics run that object's hit tests, gutter check and, for pins, tilt.
     */
    boolean[] pinDown = new boolean[11];
    /**
     * Spin set with the left and right keys in STATE_THROW, from -9 to 9, nudged by -1, 0 or 1 at
     * release; applySpin turns it into sideways velocity until it reaches 0.
     */
    long spinOffset = 0L;
    boolean collisionFound = false;
    /**
     * Keeps the lookahead in simulateCollisions to a single run until resetBalls clears it at the
     * next rack.
     */
    boolean simulationDone = false;
    /**
     * True from launchBall until resetBalls racks the next frame; drawScoreboard reads it to
     * decide whether the current frame is drawn.
     */
    boolean shotActive = false;
    /**
     * updateFrame derives nowMs as time since launchBall and frameDelta as the change since the
     * previous tick; updateBallPhysics replaces frameDelta with a fixed 100.
     */
    long nowTime;
    long frameDelta;
    long nowMs;
    long lastMs;
    long shotStartMs;
    /**
     * heldKeys is the key word from the last tick and pressedKeys the bits that became set at that
     * tick. Menus read pressedKeys so a held key acts once, while ball placement and spin read
     * heldKeys so they repeat.
     */
    int pressedKeys;
    int heldKeys = 0;
    public static final int KEY_FLAG_0 = 0;
    public static final int KEY_FLAG_1 = 1;
    public static final int KEY_FLAG_2 = 2;
    public static final int KEY_FLAG_3 = 3;
    public static final int KEY_FLAG_4 = 4;
    public static final int KEY_FLAG_5 = 5;
    public static final int KEY_FLAG_6 = 6;
    public static final int KEY_FLAG_7 = 7;
    public static final int KEY_FLAG_8 = 8;
    public static final int KEY_FLAG_9 = 9;
    public static final int KEY_FLAG_10 = 10;
    public static final int KEY_POUND = 11;
    public static final int KEY_FLAG_16 = 16;
    public static final int KEY_FLAG_17 = 17;
    public static final int KEY_FLAG_18 = 18;
    public static final int KEY_FLAG_19 = 19;
    public static final int KEY_FLAG_20 = 20;
    public static final int KEY_FLAG_21 = 21;
    public static final int KEY_FLAG_22 = 22;
    /**
     * Bits written by keyPressed and keyReleased and sampled by run through takeKeyState: '0' to
     * '9' are 0x1 to 0x200, '*' 0x400, '#' 0x800, LEFT 0x10000, UP 0x20000, RIGHT 0x40000, DOWN
     * 0x80000, FIRE 0x100000, key -6 0x200000 and key -7 0x400000.
     */
    int keyState;
    /**
     * Looping music player and one-shot effect player; playSound closes the old player in a slot
     * before creating the next.
     */
    Player bgmPlayer;
    Player sfxPlayer;
    /**
     * Indexed by player slot minus one: slot 1 (music) uses the first type, slot 2 (effects) the
     * second.
     */
    String[] mimeTypes = {"audio/midi", "audio/amr"};
    /**
     * Indexed by playSound's second argument and read from the /sound/ resource folder.
     */
    String[] soundFiles = {"backsound.mid", "qiudao.wav", "strike.amr"};



    /**
     * Leaves gameState at 100, which matches no case in paint or updateGame, so only a black
     * screen shows until loadResources sets a real state.
     */
    public BowlingGame() {
		try {
			gameState = 100;
			screenWidth = 176;
			screenHeight = 208;
			System.out.println("getWidth=" + screenWidth);
			System.out.println("getHeight=" + screenHeight);
			// Arguments 0, 0 and 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
			font = Font.getFont(0, 0, 8);
			scoreUploader = new ScoreUploader(this);
			scoreTable = new ScoreStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
 }


    /**
     * Runs loadResources and prints any failure instead of throwing it, so a mesh that fails to
     * load leaves gameState at STATE_LOADING or earlier rather than STATE_LOGO.
     */
    void loadResourcesSafely() {
        try{
            loadResources();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Either opens a name-entry Form or, when pendingScore is not positive or scoreTable has no
     * slot for it, returns to the canvas with uploadStatus 6, which updateUploadState turns into
     * the status message at index 2 followed by entries 3 and 4.
     */
    public void showScoreDialog() {
        if (pendingScore <= 0 || !scoreTable.hasSlotFor(pendingScore)) {
            Display.getDisplay(Main.instance).setCurrent(Main.instance.canvas);
            scoreUploader.uploadStatus = 6;
            gameState = STATE_STATUS;
            setSoftKey(SOFT_OK,SOFT_NONE);
           setSoftKey(SOFT_BACK,SOFT_BACK);
            return;
        }
        Form form = new Form(highScoreTexts[0][0]);
        form.append(highScoreTexts[0][1]);
        // The field takes up to 12 characters with constraint 0, TextField.ANY, but commandAction
        // accepts only 1 to 3 characters after trimming.
        TextField textfield = new TextField(highScoreTexts[0][2], "", 12, 0);
        form.append(textfield);
        // Types 4 and 2 are Command.OK and Command.BACK; commandAction dispatches on the labels,
        // not on these types.
        form.addCommand(new Command("OK", 4, 1));
        form.addCommand(new Command("Back", 2, 1));
       form.setCommandListener(this);
        Display.getDisplay(Main.instance).setCurrent(form);
    }


    /**
     * Creates the images, both lights, all meshes and every Counters object that physics and
     * rendering dereference, and ends by moving to STATE_LOGO.
     */
    void loadResources()
        throws Exception
    {
        setFullScreenMode(true);
        setCommandListener(this);
        try {    
			loadingImage = Image.createImage("/img2d/loading.png");
			// STATE_LOADING is set only once loading.png exists, because drawLoadingScreen reads
			// its width.
			gameState = STATE_LOADING;
			logoImage = Image.createImage("/img2d/logo.png");
			 powerBackImage = Image.createImage("/img2d/powerback.png");
			powerSliderImage = Image.createImage("/img2d/power_s.png");
			pinsHeaderImage = Image.createImage("/img2d/k.png");
			pinSmallImage = Image.createImage("/img2d/ping_small.png");
			scoreFrameImage = Image.createImage("/img2d/jf.png");
			frameFrameImage = Image.createImage("/img2d/fsk.png");
			strikeMarkImage = Image.createImage("/img2d/xx.png");
			scoreDigitsImage = Image.createImage("/img2d/num_jf.png");
			ballGaugeImage = Image.createImage("/img2d/ballz.png");
			spinArrowImage = Image.createImage("/img2d/jt_zhuan.png");
			spinDigitsImage = Image.createImage("/img2d/numspin.png");
			 highTitleImage = Image.createImage("/img2d/high.png");
		     scoreTitleImage = Image.createImage("/img2d/score.png");
			numberCoverImage = Image.createImage("/img2d/num_cov.png");
			coverImage = Image.createImage("/cover.png");
			menuBackImage = Image.createImage("/img2d/menu.png");
			coverArrowImage = Image.createImage("/img2d/cover_jt.png");
			bottomBarImage = Image.createImage("/img2d/kuang.png");
			 keyIconsImage = Image.createImage("/img2d/key.png");
			 selectBarImage = Image.createImage("/img2d/selmenu.png");
			menuWordsImage = Image.createImage("/img2d/menuword.png");
			 topBannerImage = Image.createImage("/img2d/top.png");
			shotBannerImage = Image.createImage("/img2d/dknz.png");
			 waitBackImage = Image.createImage("/img2d/wback.png");
		for (int i = 0; i < aimArrowImages.length; i++)
			aimArrowImages[i] = Image.createImage(
								 new StringBuffer().append("/img2d/jt1_")
								 .append(i).append(".png").toString());

        }catch(Exception e){
            e.printStackTrace();
        }
		
		 ambientLight.setMode(Light.AMBIENT);
		ambientLight.setColor(0xF0E0D0);
		   ambientLight.setIntensity(0.60F);
		 directionalLight.setMode(Light.DIRECTIONAL);
		directionalLight.setColor(0xEDE6E6);
		directionalLight.setIntensity(0.50F);
		// Loader.load returns the file's root objects and element 0 is cast, so ground.m3g and
		// pin.m3g must start with a Mesh and ball.m3g with a Group.
		groundMesh = (Mesh)Loader.load("/ground.m3g")[0];
		 sceneRoot.addChild(groundMesh);
		
		Mesh pinMesh = (Mesh)Loader.load("/pin.m3g")[0];
		ballGroup = (Group)Loader.load("/ball.m3g")[0];
		// The ball group's first child is kept as pinMeshes[0] so renderBalls can hide or reorient
		// the ball's mesh while rendering the whole group.
		pinMeshes[0] = (Mesh)ballGroup.getChild(0);
		 sceneRoot.addChild(ballGroup);
		
        // Pins 1 to 10 are duplicates of the single loaded pin mesh, each attached to sceneRoot.
        for(int i=1;i<11;i++) {
            pinMeshes[i] = (Mesh)pinMesh.duplicate();
			sceneRoot.addChild(pinMeshes[i]);
        }
		
		// All eleven Counters pairs are created here; resetBalls, prepareNextBall,
		// updateBallPhysics and renderBalls assume they exist.
		for(int i=0;i<11;i++){
			ballStates[i] = new Counters();
			ballVelocities[i] = new Counters();
		}
		// Reads the sound and vibration flags and highScore from the RecordStore, creating record
		// 1 on first run, before the logo appears.
		loadSettings();
        gameState = STATE_LOGO;
    }


   /**
    * resetBalls racks the pins and stops every object, including the ball; prepareNextBall then
    * puts the ball at z 720000 and resets the meters and result-screen counters.
    */
   public void startNewGame() {
        pendingScore = 0;
        frameTimer = 0;
        currentFrame = 1;
        throwIndex = 1;
       clearScores();
        resetBalls(null);
        prepareNextBall();
        gameState = STATE_AIM;
    }
	
	
    /**
     * Serves the name-entry Form. Back returns to the canvas without touching gameState; OK checks
     * the trimmed name and, when it holds 1 to 3 characters, hands the insert and upload to a
     * background thread. A longer or empty name does nothing and the form stays up.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        String s = command.getLabel();
        if(s.equals(commandLabels[1]))
        {
        }
        if(s.equals(commandLabels[0]))
            Display.getDisplay(Main.instance).setCurrent(Main.instance.canvas);
        if(s.equals(commandLabels[2]))
        {
            // Item 1 is the TextField, because item 0 is the prompt string appended before it in
            // showScoreDialog.
            playerName = ((TextField)((Form)displayable).get(1)).getString().trim();
            if(!playerName.equals("") && playerName.length() <= 3)
            {
                // The waiting form stays up while the thread below sleeps for a second.
                Form form = new Form(highScoreTexts[2][0]);
                form.append(highScoreTexts[2][1]);
                form.append(highScoreTexts[2][2]);
                Display.getDisplay(Main.instance).setCurrent(form);
                (new Thread() {

                    // Runs apart from the command callback so the sleep and insert don't hold up
                    // event delivery; it sets gameState directly, and the game loop picks that up
                    // on its next tick.
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch(Exception exception) { }
                        // The insert happens before STATE_STATUS and request 2, so the local table
                        // already holds the new entry when the upload starts.
                        scoreTable.insert(playerName, pendingScore);
                     Display.getDisplay(Main.instance).setCurrent(Main.instance.canvas);
                        gameState = STATE_STATUS;
                       setSoftKey(SOFT_OK, SOFT_NONE);
                        setSoftKey(SOFT_BACK, SOFT_NONE);
						try{
                        scoreUploader.playerName = playerName;
						}catch(Exception exception){
						}
                        scoreUploader.score = pendingScore;
                        scoreUploader.request(2);
                    }

                }).start();
            }
        }
    }


  /**
   * Builds an orbit camera: move to the pivot (x, y, z), turn by yaw about Y and pitch about X,
   * then back away distance units along the turned view axis, so a positive pitch looks down at
   * the pivot from above. For example (0, 0, 0, 0, 45, 200) views the pin deck from 200 units at
   * 45 degrees.
   */
  void setCameraPose(int x, int y, int z, int yaw, int pitch, int distance) {
                   cameraTransform.setIdentity();
                   cameraTransform.postTranslate(x, y, z);
                    cameraTransform.postRotate(-yaw, 0.0F, 1.0F, 0.0F);
                  cameraTransform.postRotate(-pitch, 1.0F, 0.0F, 0.0F);
                   cameraTransform.postTranslate(0.0F, 0.0F, distance);
                     graphics3D.setCamera(camera, cameraTransform); }
		
     /**
      * Two passes over gameState: the first renders the 3D lane with a camera chosen for the
      * state, the second draws that state's 2D overlay, and the soft keys are drawn last on top of
      * both.
      */
     protected void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch(gameState)
        {
        // Lane view for the aiming steps: a narrow 20-degree lens orbiting a pivot at scene z 830
        // from 1300 units away with a 3-degree pitch.
        case STATE_AIM:
        case STATE_POWER:
        case STATE_DIRECTION:
        case STATE_THROW:
            camera.setPerspective(20F, 1.0F, 1.0F, 3000F);
               setCameraPose(0, -5, 830, 0, 3, 1300);
               renderScene(graphics3D, graphics);
                renderBalls(graphics3D);
            break;

        // renderThrowView picks the camera from the ball's distance and, once the ball reaches the
        // pins, also drives the judging of the throw.
        case STATE_ROLL:
            renderThrowView(graphics);
           renderScene(graphics3D, graphics);
            renderBalls(graphics3D);
            break;

         case STATE_RESULT:
         case STATE_AFTER_SHOT:
        case STATE_GAME_END:
            camera.setPerspective(50F, 1.0F, 1.0F, 3000F);
           setCameraPose(0, 0, 0, 0, 45, 200);
            renderScene(graphics3D, graphics);
			    renderBalls(graphics3D);
            break;

        // Redraws the paused scene behind the menu, with the camera depending on which state was
        // paused.
        case STATE_PAUSE_MENU:
            renderScene(graphics3D, graphics);
            switch(previousState)
            {
            // No break: after drawing the aim strip, AIM falls through to set the same lane camera
            // as POWER and THROW.
            case STATE_AIM:
                renderAimStrip(graphics3D);

            case STATE_POWER:
            case STATE_THROW:
                camera.setPerspective(20F, 1.0F, 1.0F, 3000F);
               	setCameraPose(0, -5, 830, 0, 3, 1300);
                break;

            // Paused mid-roll, renderThrowView keeps the roll camera, and its judging timer is
            // held because previousState is STATE_ROLL.
            case STATE_ROLL:
                renderThrowView(graphics);
                break;
            }
            renderBalls(graphics3D);
            break;
        }
        switch(gameState)
        {
        case STATE_LOGO:
            drawLogoScreen(graphics);
            break;

        case STATE_LOADING:
            drawLoadingScreen(graphics);
            break;

        case STATE_STATUS:
            drawStatusScreen(graphics);
            break;

        case STATE_SETTINGS:
            drawSettingsMenu(graphics);
            break;

        case STATE_HELP:
            drawRulesScreen(graphics);
            break;

        case STATE_INFO:
            drawInfoScreen(graphics);
            break;

        case STATE_SUBMIT:
            drawNameMenu(graphics);
            break;

        case STATE_HIGHSCORES:
            drawHighScoresScreen(graphics);
            break;

        case STATE_TITLE:
            drawTitleMenu(graphics);
            break;

         case STATE_POWER:
            drawPowerMeter(graphics);
            break;

        case STATE_DIRECTION:
            drawAimIndicator(graphics);
            break;


        case STATE_THROW:
            drawSpinMeter(graphics);
            break;

        case STATE_ROLL:
           // Pin icons appear once the ball is within 60 scene units of the head pin, the same
           // point where renderThrowView switches to the pin-deck camera.
           if((int)(ballStates[0].z / 400L) < 60) {
                    drawPinIcons(graphics);
            }
            break;

        case STATE_RESULT:
           graphics.setFont(font);
           drawResultScreen(graphics);
            break;

        case STATE_AFTER_SHOT:
            drawScoreboard(graphics);
            break;

         case STATE_PAUSE_MENU:
            drawPauseMenu(graphics);
            break;

         case STATE_GAME_END:
				drawScoreboard(graphics);
				break;
        }
			// Drawn in every state; drawSoftKeys returns early until loadResources has created the
			// bar image.
			drawSoftKeys(graphics);
    }


     /**
      * Binds graphics3D to the canvas, sets the lights and draws the background and ground; every
      * caller follows with renderBalls, which renders the objects and releases the target.
      */
     void renderScene(Graphics3D g, Graphics g2d)
    {
         // Resetting first keeps exactly these two lights instead of adding two more on every
         // paint.
         g.resetLights();
        g.addLight(ambientLight, null);
        g.addLight(directionalLight, null);
       g.bindTarget(g2d);
        g.clear(background);
        g.render(groundMesh, null);
    }


  /**
   * Converts each object's world state to scene units (divide by 400, x negated) and renders it in
   * immediate mode, then releases the target that renderScene bound.
   */
  void renderBalls(Graphics3D g3d) {
                  for(int i = 0; i < 11; i++)
             {
            // Objects below y -14000, such as pins sunk to -200001 by sinkFallenPins or anything
            // past the back at -15000, are disabled and skipped; resetBalls and prepareNextBall
            // enable their meshes again.
            if (ballStates[i].y < -14000L)
            {
                       pinMeshes[i].setRenderingEnable(false);
                  continue; }
                  // Example: world x 12000 and z 720000 give scene x -30 and z 1800.
                  int j = (int)(-ballStates[i].x / 400L); //x
                   int k = (int)(ballStates[i].z / 400L); //z
                   int l = (int)(ballStates[i].y / 400L);  //y
				   if ( i == 0 )  //ball
			               {
							// Roll amount is twice the truncated scene distance since the last
							// paint: a step of 3 sideways and 4 along the lane adds 10 degrees.
							int dt = (int) ( Math.sqrt((j-prevBallX)*(j-prevBallX) + (k-prevBallY)*(k-prevBallY)) )*2; 
                             ballAngle +=dt;
								if ( ballAngle > 360 )
                                 ballAngle -= 360;
                                  // In STATE_AIM the aim strip is drawn before the ball so it lies
                                  // underneath.
                                  if (gameState == STATE_AIM )
                                renderAimStrip(g3d);
                                Transform transform = new Transform();
                              transform.setIdentity();
                              // Ball height is fixed at 16; its y value only matters for the
                              // hide test above.
                              transform.postTranslate( j, 16.0F, k);
                             // Orientation is left alone while aiming and when the ball has not
                             // moved, since the axis built below would then be all zero, which
                             // setOrientation does not accept with a non-zero angle.
                             if ( (gameState == STATE_AIM) || (k == prevBallY && j == prevBallX) )
                                        ;
                             else
                                pinMeshes[0].setOrientation(ballAngle,k-prevBallY,prevBallX-j,0);
                              prevBallX = j;
                              prevBallY = k;
                              g3d.render(ballGroup, transform);
                   }
             else
                    {
                       Transform transform = new Transform();
                      transform.setIdentity();
                       // Pins are lifted 16 like the ball, then tilted tilt degrees about
                       // (tiltAxisX, tiltAxisY, 0).
                       transform.postTranslate(j, l+ 16, k);
                        transform.postRotate(ballStates[i].tilt,
                                       ballStates[i].tiltAxisX, ballStates[i].tiltAxisY, 0.0F);
                                 g3d.render(pinMeshes[i], transform); }
             }
              g3d.releaseTarget();
        }

     /**
      * Chooses the camera from the ball's scene z during STATE_ROLL and, once the ball is near the
      * pins, runs the end-of-shot sequence; because paint calls it, judging advances once per
      * repaint.
      */
     void renderThrowView(Graphics graphics)
    {
        camera.setPerspective(50F, 1.0F, 1.0F, 3000F);
       // Bands of scene z, with the ball starting at 1800: 1400 and above keeps the lane view, 800
       // to 1399 follows the ball, 60 to 799 uses a fixed angled view, and below 60 the pin-deck
       // view.
       int l = (int)(ballStates[0].z / 400L);
      if(l < 60)
        {
            // Plays the strike sound and vibration once per shot, on the first pin-view paint
            // after any pin was hit.
            if(pinsKnockedFlag == 1)
            {
               pinsKnockedFlag = 2;
                   vibrate();
                   playSound(2, 2);
            }
             setCameraPose(0, 0, 0, 0, 45, 200);
                System.out.println("frametime="+frameTimer);
                // After more than 30 pin-view paints, over 1.5 seconds at the loop's 50 ms sleep,
                // the throw is judged; the count stops while the roll is paused.
                if((previousState!= STATE_ROLL) && frameTimer++ > 30)
                {
                    frameTimer = 0;
                    // checkFrameFinished returns 0 only for an open second ball, which is recorded
                    // at once; otherwise it switches to STATE_RESULT and the throw is recorded on
                    // a later pass, after drawResultScreen has set ballLanded and returned to
                    // STATE_ROLL.
                    if(checkFrameFinished() == 0)
                        recordThrow();
                    else
                    if(ballLanded)
                        recordThrow();
                    // Sinks every pin marked down so it disappears; after a rack reset inside
                    // recordThrow no pin is marked and nothing moves.
                    sinkFallenPins();
                }
        } else
        if(l < 800)
        {
           // Fixed view orbiting a pivot at scene z 490, turned 22 degrees and pitched 25 degrees
           // down from 400 units away.
           setCameraPose(0, 0, 490, -22, 25, 400);
        } else
        if(l < 1400)
        {
             setCameraPose(0, 0, (int)(ballStates[0].z / 400L), 0, 45, 200);
        } else
        {
            camera.setPerspective(20F, 1.0F, 1.0F, 3000F);
          setCameraPose(0, -5, 830, 0, 3, 1300);
        }
    }


    /**
     * Builds a flat quad at height 0, four scene units wide around the ball's x, reaching from 78
     * to 1702 units toward the pins from the ball, and draws it in translucent red through
     * aimStripRenderer. With the ball at scene z 1800 it spans z 98 to 1722.
     */
    void renderAimStrip(Graphics3D g3d)
    {
        int j = 0;
        int l = (int)(-ballStates[0].x / 400L) + 0;
        int i1 = 0;
        int j1 = (int)(ballStates[0].z / 400L) - 0;
        int k1 = 2;
        vertexBuffer[j++] = (short)(l - k1);
        vertexBuffer[j++] = (short)i1;
        vertexBuffer[j++] = (short)(j1 - k1 - 1700);
       vertexBuffer[j++] = (short)(l + k1);
        vertexBuffer[j++] = (short)i1;
        vertexBuffer[j++] = (short)(j1 - k1 - 1700);
       vertexBuffer[j++] = (short)(l + k1);
      vertexBuffer[j++] = (short)i1;
      vertexBuffer[j++] = (short)(j1 + k1 - 80);
      vertexBuffer[j++] = (short)(l - k1);
        vertexBuffer[j++] = (short)i1;
        vertexBuffer[j++] = (short)(j1 + k1 - 80);
        aimStripRenderer.setGraphics(g3d);
        // ARGB value: alpha 0x55 over pure red.
        colorBuffer[0] = 0x55ff0000;
      aimStripRenderer.render(null, 0,0, null, 130, 1, vertexBuffer, normalBuffer, texCoordBuffer, colorBuffer);  
    }


    void renderPins(Graphics3D g3d, int i, int j, int k)
    {
        for(int l = 0; l < 7; l++)
        {
            colorBuffer[0] = 0xff0000;
        } 
    }

    /**
     * Covers the top of the gauge with a black bar 80 - powerMeter / 6 pixels tall and puts the
     * slider at the same level, so at 85 the bar is 66 pixels tall and at 480 it is gone.
     */
    void drawPowerMeter(Graphics graphics)
    {
        int i = 3;
        int j = 70;
        graphics.drawImage(powerBackImage, i, j, 0);
        graphics.setColor(0);
        graphics.fillRect(i + 4, j + 30, 3, 80 - powerMeter / 6);
        graphics.drawImage(powerSliderImage, i - 2, (j + 105) - powerMeter / 6, 0);
		}

    /**
     * Draws the gauge, then the arrow for aimIndex at its own offset; index 0 (aimPower 16 to 21,
     * aiming toward scene left) sits leftmost and index 6 rightmost.
     */
    void drawAimIndicator(Graphics graphics)
    {
        short arrowOffsets[][] = {
            {
                43, 102
            }, {
                55, 101
            }, {
                69, 100
            }, {
                83, 100
            }, {
                89, 100
            }, {
                94, 101
            }, {
                103, 102
            }
        };
        graphics.drawImage(aimArrowImages[0], 43, 100, 0);
      graphics.drawImage(aimArrowImages[aimIndex + 1], arrowOffsets[aimIndex][0], arrowOffsets[aimIndex][1], 0);
    }

    /**
     * Shows the spin direction by taking the left or right half of spinArrowImage from its sign,
     * then two 5-pixel digit cells and one fixed cell. The first cell shows |spinOffset| % 10 and
     * the second (|spinOffset| * 10) % 10, so a spin of -7 shows 7 then 0; a spin of 0 draws no
     * arrow.
     */
    void drawSpinMeter(Graphics graphics)
    {
        int i = 135;
        int j = 40;
        graphics.drawImage(ballGaugeImage, i, j, 0);
        if(spinOffset > 0L)
        {
            drawClippedImage(graphics, i - 9, j - 9, spinArrowImage, 0, 0, 45, 43);
        } else
        if(spinOffset < 0L)
        {
            drawClippedImage(graphics, i - 9, j - 9, spinArrowImage, 45, 0, 45, 43);
        }
        int k = 10;
        for(int l = 0; l < 2; l++)
        {
            drawClippedImage(graphics, (i + 5) + l * 6, j + 8, spinDigitsImage, (Math.abs((int)spinOffset) * 10 / k % 10) * 5, 0, 5, 10);
            k /= 10;
        } 
        drawClippedImage(graphics, i + 17, j + 8, spinDigitsImage, 50, 0, 5, 10);
    }

    /**
     * Draws each frame up to currentFrame into a strip of boxes: frames 1 to 9 take 14 pixels each
     * from x 17, while frames 10 to 12 share 7-pixel cells from about x 140, so the bonus balls
     * sit beside frame 10. Rows 1 to 10 also get their running total underneath.
     */
    public void drawScoreboard(Graphics graphics) {
                    int i = 0;
                    int j = 20;

                    graphics.drawImage(scoreFrameImage, i, j, 0);
                    graphics.drawImage(frameFrameImage, i + 14, j + 15, 0);
                    graphics.setColor(0x999999);

                    for (int k2 = 1; k2 <= currentFrame; k2++) {
                                  // the running frame is only drawn once the ball has been thrown
                                  if (k2 == currentFrame && !shotActive)
                                                    continue;
                                  // A first count of 10 is a strike and draws only the 8 by 9 X
                                  // cell from the left of strikeMarkImage.
                                  if (frameScores[k2 - 1][0] == 10) {
                                                    if (k2 >= 10)
                                                                  drawClippedImage(graphics, i + 77 + (k2 - 1) * 7, j + 16, strikeMarkImage, 0, 0, 8, 9);
                                                     else
                                                                   drawClippedImage(graphics, i + 17 + (k2 - 1) * 14, j + 16, strikeMarkImage, 0, 0, 8, 9);
                                  } else if (frameScores[k2 - 1][0] + frameScores[k2 - 1][1] == 10) {
                                                    // The 1-pixel divider between a frame's two ball
                                                    // cells, drawn in grey for spares and open frames.
                                                    graphics.fillRect(i + 21 + (k2 - 1) * 14, j + 16, 1, 9);

                                                    if (k2 >= 10) {
                                                                  drawClippedImage(graphics, i + 79 + (k2 - 1) * 7, j + 17, scoreDigitsImage, frameScores[k2 - 1][0] * 4, 0, 4, 7);
                                                                  drawClippedImage(graphics, i + 85 + (k2 - 1) * 7, j + 16, strikeMarkImage, 8, 0, 6, 9);
                                                    } else {
                                                                  drawClippedImage(graphics, i + 16 + (k2 - 1) * 14, j + 17, scoreDigitsImage, frameScores[k2 - 1][0] * 4, 0, 4, 7);
                                                                  drawClippedImage(graphics, i + 22 + (k2 - 1) * 14, j + 16, strikeMarkImage, 8, 0, 6, 9);
                                                    }
                                  } else {
                                                    if (k2 >= 10) {
                                                                  // A bonus ball after a tenth-frame spare moves one
                                                                  // 7-pixel cell further right (x 156 instead of 149),
                                                                  // past frame 10's two cells.
                                                                  if (k2 == 11 && frameScores[9][0] != 10)
                                                                                    drawClippedImage(graphics, i + 79 + k2 * 7, j + 17, scoreDigitsImage, frameScores[k2 - 1][0] * 4, 0, 4, 7);
                                                                  else
                                                                               drawClippedImage(graphics, i + 79 + (k2 - 1) * 7, j + 17, scoreDigitsImage, frameScores[k2 - 1][0] * 4, 0, 4, 7);

                                                    } else {
                                                                 drawClippedImage(graphics, i + 16 + (k2 - 1) * 14, j + 17, scoreDigitsImage, frameScores[k2 - 1][0] * 4, 0, 4, 7);
                                                    }
                                                    graphics.fillRect(i + 21 + (k2 - 1) * 14, j + 16, 1, 9);
                                                    // The second count of the frame being bowled stays
                                                    // hidden while its second ball is still to come
                                                    // (throwIndex 2).
                                                    if (k2 != currentFrame || throwIndex == 1) {
                                                                 if (k2 >= 10) {
                                                                                 drawClippedImage(graphics, i + 86 + (k2 - 1) * 7, j + 17, scoreDigitsImage, frameScores[k2 - 1][1] * 4, 0, 4, 7);
                                                                  } else
                                                                                 drawClippedImage(graphics, i + 23 + (k2 - 1) * 14, j + 17, scoreDigitsImage, frameScores[k2 - 1][1] * 4, 0, 4, 7);

                                                    }
                                  }
                                  // Totals exist only for frames 1 to 10; three, two or one digits
                                  // are laid out near the box centre, so 145 draws 1, 4 and 5 at
                                  // offsets 16, 20 and 24.
                                  if (k2 < 11) {
                                                    if (frameScores[k2 - 1][2] >= 100) {
                                                                  int l = 100;
                                                                  for (int i3 = 0; i3 < 3; i3++) {
                                                                                  drawClippedImage(graphics, i + 16 + (k2 - 1) * 14 + i3 * 4, j + 28, scoreDigitsImage, (frameScores[k2 - 1][2] / l % 10) * 4, 0, 4, 7);
                                                                                  l /= 10;
                                                                 }
                                                   } else if (frameScores[k2 - 1][2] >= 10) {
                                                                  int i1 = 10;
                                                                  for (int j3 = 0; j3 < 2; j3++) {
                                                                                 drawClippedImage(graphics, i + 17 + (k2 - 1) * 14 + j3 * 5, j + 28, scoreDigitsImage, (frameScores[k2 - 1][2] / i1 % 10) * 4, 0, 4, 7);
                                                                                i1 /= 10;
                                                                   }

                                                    } else {
                                                                 drawClippedImage(graphics, i + 20 + (k2 - 1) * 14, j + 28, scoreDigitsImage, frameScores[k2 - 1][2] * 4, 0, 4, 7);
                                                    }
                                 }
                  }

                }

     /**
      * Centres the loading caption and adds 0 to 3 dots, each phase lasting 3 paints: blinkTimer 0
      * to 2 shows none, 3 to 5 one, 9 to 11 three, then the cycle repeats.
      */
     void drawLoadingScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int i = (screenWidth - loadingImage.getWidth()) / 2;
        int j = 110;
		
        drawClippedImage(graphics, i, j, loadingImage, 0, 0, 31, 9);
        graphics.setColor(0xffffff);
        if(blinkTimer / 3 % 4 > 0)
            graphics.fillRect(i + 33, j + 5, 2, 2);
        if(blinkTimer / 3 % 4 > 1)
            graphics.fillRect((i + 33) + 4, j + 5, 2, 2);
        if(blinkTimer / 3 % 4 > 2)
            graphics.fillRect((i + 33) + 8, j + 5, 2, 2);
        blinkTimer++;
    }

    /**
     * Shows the logo for 20 paints, then sets the title soft keys, moves to STATE_TITLE and starts
     * the looping music (slot 1, file 0).
     */
    void drawLogoScreen(Graphics graphics)
    {
        frameTimer++;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
        if(frameTimer >= 20)
        {
            frameTimer = 0;
            setSoftKey(SOFT_OK, SOFT_OK);
            setSoftKey(SOFT_BACK, SOFT_SUBMIT);
            gameState = STATE_TITLE;
             playSound(1, 0);
        }
    }

    /**
     * Only the selected item (cells 0 to 5 of menuRects) is drawn, centred at y 180 between two
     * arrows that blink off on every seventh tick. The high score always takes three digits,
     * hundreds first, so 42 shows 0, 4, 2.
     */
    void drawTitleMenu(Graphics graphics)
    {
        graphics.drawImage(coverImage, 0, 0, 0);
        for(int i = 0; i < menuRects.length - 4; i++)
        {
            if(i == selectedItem)
                drawClippedImage(graphics, (screenWidth - menuRects[i][2]) / 2 + 3, 180, menuBackImage, menuRects[i][0], menuRects[i][1], menuRects[i][2], menuRects[i][3]);
        }

        for(int j = 0; j < 2; j++)
            if(frameTimer % 7 != 0)
                drawClippedImage(graphics, 46 + j * 73, 179, coverArrowImage, j * 15, 0, 15, 14);

        graphics.drawImage(highTitleImage, 50, 160, 0);

        int k = 100;
        for(int l = 0; l < 3; l++)
        {
            drawClippedImage(graphics, 110 + l * 7, 160, numberCoverImage, highScore / k % 10 * 7, 0, 7, 9);
            k /= 10;
        }

    }

    /**
     * Draws the header, both row labels, blinking arrows beside the selected row and, for each
     * row, the value cell menuRects[8 + flag] centred on x 133.
     */
    void drawSettingsMenu(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        drawClippedImage(graphics, (screenWidth- menuRects[1][2]) / 2, 10, menuBackImage, menuRects[1][0], menuRects[1][1], menuRects[1][2], menuRects[1][3]);
        for(int i = 0; i < 2; i++)
        {
            if(i == selectedItem)
            {
                for(int j = 0; j < 2; j++)
                    if(frameTimer % 7 != 0)
                        drawClippedImage(graphics, 106 + j * 40, (65 + selectedItem * 20) - 1, coverArrowImage, j * 15, 0, 15, 14);
            }
            drawClippedImage(graphics, ((screenWidth - menuRects[i + 6][2]) / 2 + 3) - 30, 65 + i * 20, menuBackImage, menuRects[i + 6][0], menuRects[i + 6][1], menuRects[i + 6][2], menuRects[i + 6][3]);
        }

        drawClippedImage(graphics, 133 - menuRects[8 + soundEnabled][2] / 2, 65, menuBackImage, menuRects[8 + soundEnabled][0], menuRects[8 + soundEnabled][1], menuRects[8 + soundEnabled][2], menuRects[8 + soundEnabled][3]);
        drawClippedImage(graphics, 133 - menuRects[8 + vibrationEnabled][2] / 2, 85, menuBackImage, menuRects[8 + vibrationEnabled][0], menuRects[8 + vibrationEnabled][1], menuRects[8 + vibrationEnabled][2], menuRects[8 + vibrationEnabled][3]);
    }

    /**
     * Two options at y 50 and y 80 with a white square beside the row given by menuCursor; row 0
     * is the upper one.
     */
    void drawNameMenu(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        drawClippedImage(graphics, (screenWidth - menuRects[2][2]) / 2 + 3, 10, menuBackImage, menuRects[2][0], menuRects[2][1], menuRects[2][2], menuRects[2][3]);
        graphics.setColor(0xffffff);
        graphics.fillRect(25, 50 + menuCursor * 30, 10, 10);
        drawClippedImage(graphics, (screenWidth - 95) / 2 + 3, 50, topBannerImage, 0, 22, 95, 11);
        drawClippedImage(graphics, (screenWidth - 39) / 2 + 3, 80, topBannerImage, 27, 0, 39, 11);
    }

    /**
     * Shows page selectedItem of ruleTexts, one line every 16 pixels from y 30.
     */
    void drawRulesScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        drawClippedImage(graphics, (screenWidth - menuRects[3][2]) / 2 + 3, 10, menuBackImage, menuRects[3][0], menuRects[3][1], menuRects[3][2], menuRects[3][3]);
        graphics.setColor(0xffffff);
        graphics.setFont(font);
        for(int i = 0; i < ruleTexts[selectedItem].length; i++)
            graphics.drawString(ruleTexts[selectedItem][i], 10, 30 + 16 * i, 0);
    }

    void drawInfoScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        drawClippedImage(graphics, (screenWidth - menuRects[4][2]) / 2 + 3, 10, menuBackImage, menuRects[4][0], menuRects[4][1], menuRects[4][2], menuRects[4][3]);
    }

    /**
     * Centres statusTexts[statusTextIndex] at y 60; for index 2 the next two entries follow at y
     * 80 and 100.
     */
    void drawStatusScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        graphics.setColor(0xffffff);
        graphics.drawString((new StringBuffer()).append("").append(statusTexts[statusTextIndex]).toString(), (screenWidth - font.stringWidth(statusTexts[statusTextIndex])) / 2, 60, 0);
        if(statusTextIndex == 2)
        {
            graphics.drawString((new StringBuffer()).append("").append(statusTexts[3]).toString(), (screenWidth - font.stringWidth(statusTexts[3])) / 2, 80, 0);
            graphics.drawString((new StringBuffer()).append("").append(statusTexts[4]).toString(), (screenWidth - font.stringWidth(statusTexts[4])) / 2, 100, 0);
        }
    }

    /**
     * Needs scoreEntries to hold at least ten entries, which updateUploadState fetches on status
     * 10; each row shows a name and a three-digit score.
     */
    void drawHighScoresScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 260);
        drawClippedImage(graphics, (screenWidth - 39) / 2 + 3, 10, topBannerImage, 27, 0, 39, 11);
        graphics.setColor(0xffffff);
        for(int i = 0; i < 10; i++)
        {
            graphics.drawString((new StringBuffer()).append("").append(scoreEntries[i].getName()).toString(), 40, 30 + 16 * i, 0);
            int j = 100;
            for(int k = 0; k < 3; k++)
            {
                drawClippedImage(graphics, 120 + k * 7, 37 + 16 * i, numberCoverImage, scoreEntries[i].getScore() / j % 10 * 7, 0, 7, 9);
                j /= 10;
            }

        }

    }

    /**
     * Three bars stacked 25 pixels apart and centred vertically; the selected bar uses the
     * 10-pixel highlight row at y 12 of selectBarImage, one pixel lower, and each label is a
     * 5-pixel row of menuWordsImage.
     */
    void drawPauseMenu(Graphics graphics)
    {
        for(int i = 0; i < 3; i++)
        {
            if(i == selectedItem)
            {
                drawClippedImage(graphics, (screenWidth - selectBarImage.getWidth()) / 2, selectedItem * 25 + (screenHeight - (selectBarImage.getHeight() / 2) * 3) / 2 + 1, selectBarImage, 0, 12, 69, 10);
            } else
            {
                drawClippedImage(graphics, (screenWidth - selectBarImage.getWidth()) / 2, i * 25 + (screenHeight - (selectBarImage.getHeight() / 2) * 3) / 2, selectBarImage, 0, 0, 69, 12);
            }
            drawClippedImage(graphics, (screenWidth - selectBarImage.getWidth()) / 2 + 17, i * 25 + (screenHeight - (selectBarImage.getHeight() / 2) * 3) / 2 + 3, menuWordsImage, 0, i * 5, 45, 5);
        }

    }

     /**
      * Slides the shot banner in from x 260 by 10 pixels per paint until it is right-aligned, then
      * shows two comment lines chosen by outcome and messageIndex. After 25 more paints
      * (sliderOffset up by 2 to 50) it returns to STATE_ROLL with ballLanded set, so
      * renderThrowView records the throw.
      */
     void drawResultScreen(Graphics graphics)
   {
        int i = 0;
        int j = 100;
        int k = screenWidth - shotBannerImage.getWidth();
        if(sliderX <= k)
            sliderX = k;
        else
            sliderX -= 10;
         graphics.setColor(0xffffff);
       graphics.drawImage(shotBannerImage, sliderX, j, 0);   
         if(sliderX > k)
            return;
        if(sliderOffset >= 100)
            sliderOffset = 100;
        else
            sliderOffset += 2;
        i = 0;
        j = 70;
        int l;
        // standingPins 0 is a strike, 10 means the first ball hit nothing, 11 is
        // checkFrameFinished's spare marker, and any other count selects row 1.
        if(standingPins == 0)
            l = 3;
        else
        if(standingPins == 10)
            l = 0;
        else
        if(standingPins == 11)
            l = 2;
        else
            l = 1;
        graphics.drawImage(waitBackImage, i, j, 0);
        j += 20;
        graphics.drawString((new StringBuffer()).append("").append(messageTexts[l][0 + messageIndex * 2]).toString(), (waitBackImage.getWidth() - font.stringWidth(messageTexts[l][0 + messageIndex * 2])) / 2, j, 0);
        j += 16;
        graphics.drawString((new StringBuffer()).append("").append(messageTexts[l][1 + messageIndex * 2]).toString(), (waitBackImage.getWidth() - font.stringWidth(messageTexts[l][1 + messageIndex * 2])) / 2, j, 0);
        if(sliderOffset >= 50)
        {
            gameState = STATE_ROLL;
            ballLanded = true;
         }

    }
	
	    /**
	     * bottomBarImage stays null until loadResources creates it, so nothing is drawn before
	     * then.
	     */
	    public void drawSoftKeys(Graphics g) {
		        if (bottomBarImage == null) {
				            return;
				        }

		        drawLeftSoftKey(g, leftSoftKey);
		        drawRightSoftKey(g, rightSoftKey);
		    }

	    /**
	     * Draws the bar in the bottom-left corner and inside it the 5-pixel row of keyIconsImage
	     * for the label: OK at y 10, BACK 15, MENU 0, SUBMIT 5, RETRY 20.
	     */
	    public void drawLeftSoftKey(Graphics g, int key) {
		        if (key == SOFT_NONE) {
				            return;
				        }
		        int h = bottomBarImage.getHeight();

		        g.drawImage(bottomBarImage, 0, screenHeight - h, 0);
		        switch (key) {
				        case SOFT_OK:
						            drawClippedImage(g, 6, screenHeight - h + 3, keyIconsImage, 0, 10, 39, 5);
						            break;
						        case SOFT_BACK:
						                    drawClippedImage(g, 14, screenHeight - h + 3, keyIconsImage, 0, 15, 23, 5);
						                            break;
						        case SOFT_MENU:
						                    drawClippedImage(g, 14, screenHeight - h + 3, keyIconsImage, 0, 0, 23, 5);
						                            break;
						        case SOFT_SUBMIT:
						                    drawClippedImage(g, 15, screenHeight - h + 3, keyIconsImage, 0, 5, 21, 5);
						                            break;
						        case SOFT_RETRY:
						                    drawClippedImage(g, 3, screenHeight - h + 3, keyIconsImage, 0, 20, 45, 5);
						                            break;
						        case SOFT_NONE:
						                    drawClippedImage(g, 0, screenHeight - h + 3, keyIconsImage, 0, 0, 60, 5);
						                            break;
						            }
		    }

	    /**
	     * Mirror of drawLeftSoftKey against the right edge, using the same icon rows and inner
	     * offsets measured from the bar's left edge.
	     */
	    public void drawRightSoftKey(Graphics g, int key) {
		        if (key == SOFT_NONE) {
				            return;
				        }
		        int w = bottomBarImage.getWidth();
		        int h = bottomBarImage.getHeight();

		        g.drawImage(bottomBarImage, screenWidth- w, screenHeight - h, 0);
		        switch (key) {
				        case SOFT_OK:
						            drawClippedImage(g, screenWidth - w + 6, screenHeight - h + 3, keyIconsImage, 0, 10, 39, 5);
						               break;
						        case SOFT_BACK:
						                    drawClippedImage(g, screenWidth - w + 14, screenHeight - h + 3, keyIconsImage, 0, 15, 23, 5);
						                            break;
						        case SOFT_MENU:
						                    drawClippedImage(g, screenWidth - w + 14, screenHeight - h + 3, keyIconsImage, 0, 0, 23, 5);
						                            break;
						        case SOFT_SUBMIT:
						                    drawClippedImage(g, screenWidth- w + 15, screenHeight - h + 3, keyIconsImage, 0, 5, 21, 5);
						                            break;
						        case SOFT_RETRY:
						                    drawClippedImage(g, screenWidth - w + 3, screenHeight - h + 3, keyIconsImage, 0, 20, 45, 5);
						                            break;
						        case SOFT_NONE:
						                    drawClippedImage(g, screenWidth- w, screenHeight - h + 3, keyIconsImage, 0, 0, 60, 5);
						                            break;
						            }
		    }


   /**
    * Handles the pause key first, then dispatches one tick of input handling to the current
    * state's update method.
    */
   final void updateGame()
    {
        // Key -6 pauses only while the left label is MENU, which is the case during play; clearing
        // pressedKeys stops the same press from also choosing an item in updatePauseMenu below.
        if((pressedKeys & 0x200000) != 0 && leftSoftKey == SOFT_MENU)
        {
            stopSound();
            selectedItem = 0;
            setSoftKey(SOFT_OK, SOFT_OK);
            setSoftKey(SOFT_BACK, SOFT_BACK);
            previousState = gameState;
            gameState = STATE_PAUSE_MENU;
			System.out.println("gamestate="+gameState);
            pressedKeys = 0;
        }
        switch(gameState)
        {
         case STATE_TITLE:
            updateTitleMenu();
            break;

         case STATE_AFTER_SHOT:
            updateAfterShot();
            break;

        case STATE_SETTINGS:
            updateSettingsMenu();
            break;

        case STATE_HELP:
            updateRulesScreen();
            break;

        case STATE_INFO:
            updateInfoScreen();
            break;

        case STATE_PAUSE_MENU:
            updatePauseMenu();
            break;

        case STATE_SUBMIT:
            updateNameMenu();
            break;

        case STATE_STATUS:
            updateUploadState();
            break;

        case STATE_HIGHSCORES:
            updateHighScoresScreen();
            break;

        case STATE_GAME_END:
            updateGameEndScreen();
            break;

          case STATE_AIM:
            updateBallPlacement();
            break;


        case STATE_POWER:
            updatePower();
            break;

        case STATE_DIRECTION:
            updateAim();
            break;

        case STATE_THROW:
            updateSpin();
            break;

        case STATE_ROLL:
            updateBallPhysics();
            break;

        case STATE_RESULT:
        default:
            break;
        }
    }

    /**
     * Moves the ball in steps of 1200 (3 scene units), clamped to ±22800, the x limit isBallInLane
     * uses. LEFT or '4' increases x, which is scene -x.
     */
    void updateBallPlacement()
    {
        // FIRE or '5', newly pressed, moves on to the power meter; held LEFT/'4' or RIGHT/'6'
        // keeps moving the ball each tick.
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0)
            gameState = STATE_POWER;
        if((heldKeys & 0x10000) != 0 || (heldKeys & 0x10) != 0)
        {
            ballStates[0].x += 1200L;
            ballStates[0].x = ballStates[0].x <= 22800L ? ballStates[0].x : 22800L;
        }
        if((heldKeys & 0x40000) != 0 || (heldKeys & 0x40) != 0)
        {
            ballStates[0].x -= 1200L;
            ballStates[0].x = ballStates[0].x >= -22800L ? ballStates[0].x : -22800L;
        }
    }

    /**
     * Bounces powerMeter between 85 and 490 in steps of 15; from prepareNextBall's 85 the
     * below-100 branch sets the direction to +1 even when it was 0. On FIRE or '5' the value is
     * capped at 450, jittered by random.nextInt() % 5 (-4 to 4), and this tick's step is still
     * added, so 475 rising becomes 450 + 2 + 15 = 467.
     */
    void updatePower()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0)
        {
            gameState = STATE_DIRECTION;
            if(powerMeter >= 450)
                powerMeter = 450;
            powerMeter += random.nextInt() % 5;
        }
        if(powerMeter > 480)
            swingDirection = -1;
        else
        if(powerMeter < 100)
        {
            powerMeter = 85;
            swingDirection = 1;
        }
        powerMeter += 15 * swingDirection;
    }

    /**
     * Sweeps aimPower one unit per tick between -23 and 23, starting in the direction the power
     * meter left in swingDirection. aimIndex comes from bands of six or seven values; at ±22 and
     * ±23 no band matches and the previous index stays.
     */
    void updateAim()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0)
        {
            gameState = STATE_THROW;
            System.out.println("aimpower="+aimPower);
        }
        if(aimPower > 22)
            swingDirection = -1;
        else
        if(aimPower < -22)
            swingDirection = 1;
        aimPower += 1 * swingDirection;
        if(aimPower >= -21 && aimPower <= -16)
            aimIndex = 6;
        else
        if(aimPower >= -15 && aimPower <= -10)
            aimIndex = 5;
        else
        if(aimPower >= -9 && aimPower <= -4)
            aimIndex = 4;
        else
        if(aimPower >= -3 && aimPower <= 3)
            aimIndex = 3;
        else
        if(aimPower >= 4 && aimPower <= 9)
            aimIndex = 2;
        else
        if(aimPower >= 10 && aimPower <= 15)
            aimIndex = 1;
        else
        if(aimPower >= 16 && aimPower <= 21)
            aimIndex = 0;
    }

    /**
     * Holding LEFT or '4' raises spinOffset by one per tick up to 9, first dropping any negative
     * spin, and RIGHT or '6' does the reverse down to -9. FIRE or '5' adds random.nextInt() % 2,
     * which is -1, 0 or 1, and launches the ball; held keys are still read on that tick.
     */
    void updateSpin()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0)
        {
            gameState = STATE_ROLL;
            spinOffset += random.nextInt() % 2;
            launchBall();
        }
        if((heldKeys & 0x10000) != 0 || (heldKeys & 0x10) != 0)
        { 
               swingDirection = 1; 
              if(spinOffset < 0L)
                        spinOffset = 0L;
               spinOffset += 1L;
                spinOffset = spinOffset <= 9L ? spinOffset : 9L;
          }
        if((heldKeys & 0x40000) != 0 || (heldKeys & 0x40) != 0)
        {
              swingDirection = -1;
              if(spinOffset > 0L)
                        spinOffset = 0L;
               spinOffset -= 1L;
             spinOffset = spinOffset >= -9L ? spinOffset : -9L;
       }
   }

    /**
     * Moves all eleven objects with a fixed frameDelta of 100, so each tick adds velocity * 1800 /
     * 1000 whatever the real elapsed time; then, for each object in motion, it applies the ball's
     * spin and gutters and runs the hit tests that spread a strike through the rack.
     */
    void updateBallPhysics()
    {
        frameDelta = 100L;
        long step = 18L * frameDelta;
        for(int i = 0; i < 11; i++)
        {
            ballStates[i].x += ballVelocities[i].x * step / 1000L;
            ballStates[i].z += ballVelocities[i].z * step / 1000L;
            // Only objects in motion run these checks: the ball after launchBall, and pins once
            // they have been hit, so only moving objects can knock others over.
            if(pinDown[i])
            {
                // the ball has a smaller hit range than a pin
                long hitRange = i <= 0 ? 6672L : 7125L;
                switch(i)
                {
                case 0:
                    applySpin(frameDelta);
                    simulateCollisions(step, frameDelta);
                    // The ball is tested against every pin still standing.
                    for(int j = 1; j < 11; j++)
                        checkPinHit(0, j, hitRange);

                   break;

                // Each moving pin tests only pins in rows behind it (lower z), so the back-row
                // pins 7 to 10 test none.
                case 1:
                    checkPinHit(1, 2, hitRange);
                    checkPinHit(1, 3, hitRange);
                    checkPinHit(1, 4, hitRange);
                    checkPinHit(1, 5, hitRange);
                    checkPinHit(1, 6, hitRange);
                    break;

                case 2:
                    checkPinHit(2, 4, hitRange);
                    checkPinHit(2, 5, hitRange);
                    checkPinHit(2, 7, hitRange);
                    checkPinHit(2, 8, hitRange);
                    checkPinHit(2, 9, hitRange);
                    break;

                case 3:
                    checkPinHit(3, 5, hitRange);
                    checkPinHit(3, 6, hitRange);
                    checkPinHit(3, 8, hitRange);
                    checkPinHit(3, 9, hitRange);
                    checkPinHit(3, 10, hitRange);
                    break;
                

                case 4:
                   checkPinHit(4, 7, hitRange);
                    checkPinHit(4, 8, hitRange);
                    checkPinHit(4, 9, hitRange);
                    checkPinHit(4, 10, hitRange);
                    break;

                case 5:
                   checkPinHit(5, 7, hitRange);
                   checkPinHit(5, 8, hitRange);
                   checkPinHit(5, 9, hitRange);
                    checkPinHit(5, 10, hitRange);
                    break;

                case 6:
                    checkPinHit(6, 7, hitRange);
                   checkPinHit(6, 8, hitRange);
                   checkPinHit(6, 9, hitRange);
                   checkPinHit(6, 10, hitRange);
                    break;
                }
                // Also applies to the ball, so a ball past |x| 32000 gets y -6000 here, replacing
                // the height simulateCollisions just set.
                handleGutter(i);
                // Each tick tilts a moving pin 30 degrees further, capped at 90, so it lies flat
                // after three ticks.
                if(i > 0)
                    tiltPin(i);
            }
        }
    }

    /**
     * Returns to aiming on FIRE or '5', or by itself on the 22nd tick, since the post-increment
     * first exceeds 20 when frameTimer is 21.
     */
    void updateAfterShot()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || frameTimer++ > 20)
        {
            frameTimer = 0;
            gameState = STATE_AIM;
        }
    }

    /**
     * frameTimer wraps at 7001 so the blink counter stays bounded while the title is shown.
     */
    void updateTitleMenu()
    {
        frameTimer++;
        if(frameTimer >= 7001)
            frameTimer = 0;
        // FIRE, '5' or key -6 opens the highlighted item; selectedItem and frameTimer are reset
        // afterwards for the next screen.
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x200000) != 0)
        {
            switch(selectedItem)
            {
            // Saves before exiting so the sound, vibration and high score values persist.
            case 5:
                saveSettings();
                Main.exitApp();
                break;

               case 0:
                 // Music stops before play starts.
                 stopSound();
                 setSoftKey(SOFT_OK, SOFT_MENU);
                 setSoftKey(SOFT_BACK, SOFT_NONE);
                startNewGame();
                 gameState = STATE_AIM;
                break;

            case 1:
                setSoftKey(SOFT_OK, SOFT_RETRY);
                 setSoftKey(SOFT_BACK, SOFT_BACK);
                 gameState = STATE_SETTINGS;
               break;

            case 2:
                setSoftKey(SOFT_OK, SOFT_OK);
               setSoftKey(SOFT_BACK, SOFT_BACK);
                gameState = STATE_SUBMIT;
                menuCursor = 1;
            break;


            case 4:
               setSoftKey(SOFT_OK, SOFT_NONE);
               setSoftKey(SOFT_BACK, SOFT_BACK);
                gameState = STATE_INFO;
                break;

            case 3:
               setSoftKey(SOFT_OK, SOFT_NONE);
                 setSoftKey(SOFT_BACK, SOFT_BACK);
               gameState = STATE_HELP;
          break;
            }
            selectedItem = 0;
            frameTimer = 0;
        }
        // Key -7 also saves and exits.
        if((pressedKeys & 0x400000) != 0)
        {
            saveSettings();
			Main.exitApp();
		}
        // LEFT or '4' steps back and RIGHT or '6' forward, wrapping through the six items.
        if((pressedKeys & 0x10000) != 0 || (pressedKeys & 0x10) != 0)
            selectedItem = --selectedItem >= 0 ? selectedItem : 5;
        if((pressedKeys & 0x40000) != 0 || (pressedKeys & 0x40) != 0)
            selectedItem = ++selectedItem <= 5 ? selectedItem : 0;
    }

    /**
     * Any of FIRE, '5', key -6, LEFT, '4', RIGHT or '6' toggles the selected row's value, while
     * UP, '2', DOWN or '8' switches rows; key -7 returns to the title. Values reach the
     * RecordStore only when saveSettings runs later.
     */
    void updateSettingsMenu()
    {
        frameTimer++;
        if(frameTimer >= 7001)
            frameTimer = 0;
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x200000) != 0 || (pressedKeys & 0x10000) != 0 || (pressedKeys & 0x10) != 0 || (pressedKeys & 0x40000) != 0 || (pressedKeys & 0x40) != 0)
        {
            switch(selectedItem)
            {
            case 0:
                // stopSound must run while soundEnabled is still 0, because it does nothing
                // otherwise; likewise the flag must be 0 before playSound restarts the music. The
                // return skips the rest of this tick.
                if(soundEnabled == 0)
                {
                    stopSound();
                    soundEnabled = 1;
                    return;
                }
                soundEnabled = 0;
                 playSound(1, 0);
                break;

            case 1:
                // XOR flips between 0 (on) and 1 (off).
                vibrationEnabled ^= 1;
                break;
            }
        }
        if((pressedKeys & 0x20000) != 0 || (pressedKeys & 4) != 0 || (pressedKeys & 0x80000) != 0 || (pressedKeys & 0x100) != 0)
            selectedItem ^= 1;
        if((pressedKeys & 0x400000) != 0)
        {
           setSoftKey(SOFT_OK, SOFT_OK);
            setSoftKey(SOFT_BACK, SOFT_SUBMIT);
            gameState = STATE_TITLE;
            selectedItem = 0;
        }
    }

   

    /**
     * LEFT/'4' and RIGHT/'6' page through ruleTexts with wrap-around; FIRE, '5' or key -7 returns
     * to the title.
     */
    void updateRulesScreen()
    {
       if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x400000) != 0)
        {
           setSoftKey(SOFT_OK, SOFT_OK);
            setSoftKey(SOFT_BACK, SOFT_SUBMIT);
            gameState = STATE_TITLE;
            selectedItem = 0;
        }
        if((pressedKeys & 0x10000) != 0 || (pressedKeys & 0x10) != 0)
          selectedItem = --selectedItem >= 0 ? selectedItem : ruleTexts.length - 1;
        if((pressedKeys & 0x40000) != 0 || (pressedKeys & 0x40) != 0)
           selectedItem = ++selectedItem <= ruleTexts.length - 1 ? selectedItem : 0;
    }

    void updateInfoScreen()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x400000) != 0)
       {
           setSoftKey(SOFT_OK, SOFT_OK);
           setSoftKey(SOFT_BACK, SOFT_SUBMIT);
           gameState = STATE_TITLE;
           selectedItem = 0;
        }
    }


    /**
     * The else chain makes the checks exclusive, so a confirming press is not also read as a
     * cursor move or back key on the same tick.
     */
    void updateNameMenu()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x200000) != 0)
        {
            switch(menuCursor)
            {
            case 0:
                // Opens the name form, or goes straight to the not-uploaded message when the score
                // has no place in the table.
                showScoreDialog();
                break;

            case 1:
                gameState = STATE_STATUS;
                setSoftKey(SOFT_OK, SOFT_NONE);
               setSoftKey(SOFT_BACK, SOFT_NONE);
                // The outcome of request 1 comes back through scoreUploader.uploadStatus, which
                // updateUploadState polls every tick.
                scoreUploader.request(1);
                break;
            }
        } else
        if((pressedKeys & 0x20000) != 0 || (pressedKeys & 4) != 0 || (pressedKeys & 0x80000) != 0 || (pressedKeys & 0x100) != 0)
            menuCursor ^= 1;
        else
        if((pressedKeys & 0x400000) != 0)
        {
            setSoftKey(SOFT_OK, SOFT_OK);
           setSoftKey(SOFT_BACK, SOFT_SUBMIT);
            gameState = STATE_TITLE;
            selectedItem = 0;
        }
    }

    /**
     * Polls scoreUploader.uploadStatus each tick. 0 keeps waiting; 6 and 9 show a message and set
     * -1, which then waits for key -7 to return to the submit menu; 2 and 3 return to that menu at
     * once; 10 fetches scoreTable's entries and shows them.
     */
    void updateUploadState()
    {
       System.out.println("awqq.err="+scoreUploader.uploadStatus);
        if(scoreUploader.uploadStatus != 0)
        {
            switch(scoreUploader.uploadStatus)
            {
            case -1: 
                // Back is taken only when -7 arrives without FIRE, '5' or -6 on the same tick.
                if((pressedKeys & 0x20) == 0 && (pressedKeys & 0x100000) == 0 && (pressedKeys & 0x200000) == 0 && (pressedKeys & 0x400000) != 0)
               {
                        setSoftKey(SOFT_OK, SOFT_OK);
                       setSoftKey(SOFT_BACK, SOFT_BACK);
                       gameState = STATE_SUBMIT;
                       menuCursor = 1;
                      statusTextIndex = 0;
                  }
                break;

            case 6:
                   scoreUploader.uploadStatus = -1;
              statusTextIndex = 2;
                  gameState = STATE_STATUS;
                 setSoftKey(SOFT_OK, SOFT_NONE);
                 setSoftKey(SOFT_BACK, SOFT_BACK);
                break;

               case 9:
                scoreUploader.uploadStatus = -1;
                statusTextIndex = 1;
             gameState = STATE_STATUS;
             setSoftKey(SOFT_OK, SOFT_NONE);
             setSoftKey(SOFT_BACK, SOFT_BACK);
                break;

            case 3:
            case 2:
                scoreUploader.uploadStatus = -1;
                setSoftKey(SOFT_OK, SOFT_OK);
                setSoftKey(SOFT_BACK, SOFT_BACK);
                gameState = STATE_SUBMIT;
                menuCursor = 1;
               break;

            case 10:
                statusTextIndex = 0;
                 gameState = STATE_HIGHSCORES;
                setSoftKey(SOFT_OK, SOFT_NONE);
                setSoftKey(SOFT_BACK, SOFT_BACK);
               scoreEntries = scoreTable.getEntries();
                break;
            }
        }
    }

    /**
     * FIRE, '5' or -7 returns to the submit menu with the lower row selected.
     */
    void updateHighScoresScreen()
    {
        if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x400000) != 0)
        {
           setSoftKey(SOFT_OK, SOFT_OK);
           setSoftKey(SOFT_BACK, SOFT_BACK);
            gameState = STATE_SUBMIT;
            menuCursor = 1;
        }
    }

    /**
     * Item 0 quits to the title and restarts the music, 1 resumes the paused state, 2 saves and
     * exits; key -7 also resumes. UP/'2' and DOWN/'8' move through the three items with
     * wrap-around.
     */
    void updatePauseMenu()
    {
       if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0 || (pressedKeys & 0x200000) != 0)
        {
            switch(selectedItem)
            {
            case 0:
                setSoftKey(SOFT_OK, SOFT_OK);
                setSoftKey(SOFT_BACK, SOFT_SUBMIT);
                gameState = STATE_TITLE;
                playSound(1, 0);
               // Clearing previousState ends the hold that renderThrowView applies while a roll is
               // paused.
               previousState = 0;

                break;

            case 1:
               setSoftKey(SOFT_OK, SOFT_MENU);
               setSoftKey(SOFT_BACK, SOFT_NONE);
               gameState = previousState;
               previousState = 0;
                break;

            case 2:
                saveSettings();
               Main.exitApp();
               break;
           }
       }
       if((pressedKeys & 0x400000) != 0)
        {
            setSoftKey(SOFT_OK, SOFT_MENU);
            setSoftKey(SOFT_BACK, SOFT_NONE);
          gameState = previousState;
          previousState = 0;
       }
       if((pressedKeys & 0x20000) != 0 || (pressedKeys & 4) != 0)
           selectedItem = --selectedItem >= 0 ? selectedItem : 2;
        if((pressedKeys & 0x80000) != 0 || (pressedKeys & 0x100) != 0)
          selectedItem = ++selectedItem <= 2 ? selectedItem : 0;
   }

    /**
     * On FIRE or '5' the final total in frameScores[9][2] becomes pendingScore; when it equals or
     * beats highScore it also becomes the new high score and is saved at once.
     */
    void updateGameEndScreen()
    {
     if((pressedKeys & 0x20) != 0 || (pressedKeys & 0x100000) != 0)
        {
            if(frameScores[9][2] >= highScore)
            {
                pendingScore = highScore = (short)frameScores[9][2];
                saveSettings();
            } else
            {
                pendingScore = (short)frameScores[9][2];
            }
            showScoreDialog();
        }
    }

    /**
     * Lane box in world units: z from 10000 past the back pin row (-41176) to 6000 past the ball's
     * start (726000), and x strictly inside ±22800.
     */
    final boolean isBallInLane(Counters counters)
    {
        return counters.z > -41176L && counters.z < 726000L && counters.x > -22800L && counters.x < 22800L;
    }

    /**
     * While the ball is in the lane with spin left, adds (force * delta / 256) * 20 to its x
     * velocity, with force 160 below z 120000 and 20 before that; at delta 100 that is 1240 or
     * 140. spinOffset drops by the same change and snaps to 0 when it would cross zero, so far
     * from the pins 9 goes to 2 and then 0, adding 280 in total.
     */
    final void applySpin(long delta)
    {
        if(isBallInLane(ballStates[0]) && spinOffset != 0L)
        {
            long force;
            if(ballStates[0].z < 120000L)
                force = 160L;
            else
                force = 20L;
            if(spinOffset < 0L)
                force = -force;
            long change = force * delta / 256L;
            ballVelocities[0].x += change * 20L;
            if(spinOffset * (spinOffset - change) < 0L)
            {
                spinOffset = 0L;
                return;
            }
            spinOffset -= change;
        }
    }

    /**
     * Handles the ball's gutters and a one-off lookahead. Past |x| 32000 the ball's y is derived
     * from x in steps of 4297, and at |x| 36000 or beyond it is held at the edge with y -3500 and
     * no sideways speed.
     */
    final void simulateCollisions(long step, long delta)
    {
        if(ballStates[0].x < -32000L)
        {
            if(ballStates[0].x <= -36000L)
            {
                ballStates[0].x = -36000L;
                ballStates[0].y = -3500L;
                ballVelocities[0].x = 0L;
            } else
            {
                ballStates[0].y = -3500L * ((ballStates[0].x + 21000L) / 4297L);
            }
        } else
        if(ballStates[0].x > 32000L)
            if(ballStates[0].x >= 36000L)
            {
                ballStates[0].x = 36000L;
                ballStates[0].y = -3500L;
                ballVelocities[0].x = 0L;
            } else
            {
                ballStates[0].y = -3500L * ((ballStates[0].x - 21000L) / 4297L);
            }
        // Once the ball first comes within z 120000, steps a copy of its z by one tick's advance
        // until no standing pin lies beyond it, then sets simulationDone; the ball itself is not
        // moved.
        if(!collisionFound && !simulationDone && ballStates[0].z < 120000L)
        {
            long ballZ = ballStates[0].z;
            long advance = ballVelocities[0].z * step / 1000L;
            do
            {
                if(simulationDone)
                    break;
                ballZ += advance;
                boolean flag = false;
                for(int i = 1; i < 11; i++)
                    if(!collisionFound&&!pinDown[i] && ballStates[i].z - ballZ < 0L)
                        flag = true;

                if(!flag)
                    simulationDone = true;
            } while(true);
        }
    }

    /**
     * Hit test between mover i and pin j using a square of half-width l on x and z. A hit marks j
     * as moving with a velocity equal to its offset from i, z forced down-lane: a ball at (2000,
     * 5000) against the head pin at (0, 0) gives (-2000, -5000), moving the pin -3600 and -9000
     * per tick.
     */
    final void checkPinHit(int i, int j, long l)
    {
        if(!pinDown[j] && Math.abs(ballStates[j].x - ballStates[i].x) < l && Math.abs(ballStates[j].z - ballStates[i].z) < l)
        {
             System.out.println((new StringBuffer()).append(i).append(":").append(j).toString());
                         // Only the first hit of a shot sets the flag, so renderThrowView plays
                         // its effect once.
                         if(pinsKnockedFlag == 0)
                             pinsKnockedFlag = 1;
               pinDown[j] = true;
             ballVelocities[j].x = ballStates[j].x - ballStates[i].x;
               ballVelocities[j].z = -Math.abs(ballStates[j].z - ballStates[i].z);
         // tiltAxisX and tiltAxisY form the tilt axis. With tiltAxisX at 10 the axis stays
         // non-zero when handleGutter clears tiltAxisY. It takes the sign of the
         // sideways push, with a magnitude of 0 to 2.
         ballStates[j].tiltAxisX = 10L;
            ballStates[j].tiltAxisY = ballVelocities[j].x >= 0L ? random.nextInt(3) : -random.nextInt(3);
      }
   }

    /**
     * Past z -50000 an object is stopped and dropped to y -15000, below renderBalls' -14000
     * cut-off; beyond |x| 32000 it stops sideways, loses the y part of its tilt axis and sits at y
     * -6000, which renderBalls still draws, 15 units lower for a pin.
     */
    final void handleGutter(int i)
    {
        if(ballStates[i].z < -50000L)
        {
           ballStates[i].y = -15000L;
            ballVelocities[i].x = 0L;
            ballVelocities[i].z = 0L;
       } else
        if(Math.abs(ballStates[i].x) > 32000L)
        {
            ballVelocities[i].x = 0L;
            ballStates[i].tiltAxisY = 0L;
           ballStates[i].y = -6000L;
      }
    }

    final void tiltPin(int i)
    {
       ballStates[i].tilt +=30L;
        if(ballStates[i].tilt >= 90L)
           ballStates[i].tilt = 90L;
    }

    /**
     * Moves each hit pin to y -200001, far below renderBalls' -14000 cut-off, so it vanishes for
     * the rest of the frame; resetBalls restores y 0 and re-enables the meshes.
     */
    public final void sinkFallenPins()
   {
        for(int i = 1; i < 11; i++)
           if(pinDown[i])
               ballStates[i].y = -200001L;
  }

   /**
    * Racks the ten pins and stops every object. Rows are 10392 apart and pins in a row 12000
    * apart, so each pin is also 12000 from its neighbours in the next row (6000² + 10392² ≈
    * 12000²). The ball's x and z are left for prepareNextBall, and clearing shotActive hides the
    * new frame on the scoreboard until the next launch.
    */
   public final void resetBalls(boolean flags[])
   {
        shotActive = false;
        for(int i = 0; i < 11; i++)
       {
            ballVelocities[i].x = 0L;
           ballVelocities[i].z = 0L;
          ballStates[i].y = 0L;
            pinDown[i] = false;
       }
       ballStates[1].x = 0L;
       ballStates[1].z = 0L;
        ballStates[2].x = -6000L;
       ballStates[2].z = -10392L;
         ballStates[3].x = 6000L;
         ballStates[3].z = -10392L;
       ballStates[4].x = -12000L;
       ballStates[4].z = -20784L;
        ballStates[5].x = 0L;
        ballStates[5].z = -20784L;
        ballStates[6].x = 12000L;
        ballStates[6].z = -20784L;
        ballStates[7].x = -18000L;
        ballStates[7].z = -31176L;
       ballStates[8].x = -6000L;
       ballStates[8].z = -31176L;
       ballStates[9].x = 6000L;
       ballStates[9].z = -31176L;
       ballStates[10].x = 18000L;
      ballStates[10].z = -31176L;
        for(int j = 1; j < 11; j++)
        {
           pinMeshes[j].setRenderingEnable(true);
           ballStates[j].tilt = 0L;
            ballStates[j].tiltAxisX = 0L;
            // Upright pose: tilt 0 about the axis (0, 1000, 0), which checkPinHit replaces when
            // the pin is hit.
            ballStates[j].tiltAxisY = 1000L;
       }

       simulationDone = false;
   }

     int countStandingPins()
   {
       int tempcount = 0;
       for(int i = 1; i < 11; i++)
            if(!pinDown[i])
                tempcount++;

            System.out.println((new StringBuffer()).append("tempcount=").append(tempcount).toString());
        return tempcount;
    }

    /**
     * standingPins becomes the count of standing pins, or 11 when a second ball clears the rack.
     * On a first ball, a strike or a spare it switches to STATE_RESULT with a random messageIndex
     * and returns 1; only an open second ball returns 0. Called again after the result screen, its
     * state change is then overwritten by recordThrow.
     */
    int checkFrameFinished()
   {
       standingPins = countStandingPins();
       if(standingPins == 0 && throwIndex == 2)
           standingPins = 11;
           System.out.println((new StringBuffer()).append("index=").append(standingPins).toString());
       if(throwIndex == 1 || standingPins == 0 || standingPins == 11)
       {
           gameState = STATE_RESULT;
            messageIndex = Math.abs(random.nextInt() % 3);
            return 1;
       } else
       {
            return 0;
       }
   }


   /**
    * Frames are numbered from 1, so frame f lives in frameScores[f - 1]. Frames 11 and 12 only
    * hold tenth-frame bonus balls. A tenth-frame spare allows one ball in frame 11. A tenth-frame
    * strike allows two: a whole frame 11, or a strike in 11 plus one ball in 12. Each end
    * condition below stops on the last allowed ball and goes to STATE_GAME_END.
    */
   void recordThrow()
  {
                        // k is the number of pins left standing; 0 means this ball cleared
                        // whatever remained.
                        int k = countStandingPins();
             if(k == 0)
             {
                       // Strike on a first ball, stored as 10 and 0. The game ends on a strike in
                       // frame 12, or in frame 11 when frame 10 was only a spare; otherwise the
                       // rack resets and the next frame starts with throwIndex still 1.
                       if(throwIndex == 1)
                      {
                                 frameScores[currentFrame - 1][0] = 10;
                                  frameScores[currentFrame - 1][1] = 0;
                                  System.out.println("Strike!");
                                  if(currentFrame >= 12 || (currentFrame == 11 && frameScores[currentFrame - 2][0] != 10))
                                                    {
                                                               computeFrameScores();
                                                               gameState = STATE_GAME_END;
                                                                System.out.println((new StringBuffer()).append("11111111111111=").append(currentFrame).toString());
                                                                return;
                                                   }
                                     resetBalls(null);
                                      currentFrame++;
                        } else
                        if(throwIndex == 2)
                        {

                                 // Second ball clears the rack: a spare, stored as the pins the
                                 // first ball left. In frame 11 or later the game ends; in frame
                                 // 10 it opens bonus frame 11.
                                 frameScores[currentFrame - 1][1] = 10 - frameScores[currentFrame - 1][0];
                                  throwIndex = 1;
                                  System.out.println("Spare!");
                                  if(currentFrame >= 11)
                                  {
                                           computeFrameScores();
                                           gameState = STATE_GAME_END;
                                          System.out.println((new StringBuffer()).append("222222222222222=").append(currentFrame).toString());
                                            return;
                                  } else
                                        {
                                          resetBalls(null);
                                          currentFrame++;
                                         System.out.println((new StringBuffer()).append("grids++=").append(currentFrame).toString());
                                       }

                      }
                 } else
                {
                     if(throwIndex == 1)
                    {

                           // Open first ball, e.g. k 3 stores 7, and the frame waits for its
                           // second ball; in frame 12, or frame 11 after a tenth-frame spare, this
                           // was the last allowed ball.
                           frameScores[currentFrame - 1][0] = 10 - k;
                          throwIndex = 2;
                          if(currentFrame == 12 || (currentFrame == 11 && frameScores[currentFrame - 2][0] != 10))
                           {

                                      computeFrameScores();
                                      gameState = STATE_GAME_END;
                                     System.out.println((new StringBuffer()).append("333333333333333=").append(currentFrame).toString());
                                      return;
                             }
                            System.out.println("not Strike!");
                  } else
                    if(throwIndex == 2)
                     {

                                 // Open second ball: its count is what the first ball left minus
                                 // k, so a first ball of 7 and k 1 gives 2. From frame 10 on the
                                 // game ends; earlier the rack resets for the next frame.
                                 frameScores[currentFrame - 1][1] = 10 - frameScores[currentFrame - 1][0] - k;
                                 throwIndex = 1;
                                 if(currentFrame >= 10)
                                 {

                                            computeFrameScores();
                                           gameState = STATE_GAME_END;
                                            System.out.println((new StringBuffer()).append("444444444444444=").append(currentFrame).toString());
                                           return;
                                  } else
                                  {
                                            resetBalls(null);
                                            currentFrame++;
                                   }

                                  System.out.println("Miss!");
                     }


                  }

                        if(currentFrame >= 13)
                        {
                                     currentFrame = 12;
                                     computeFrameScores();
                                     prepareNextBall();
                                     gameState = STATE_GAME_END;
                                     System.out.println((new StringBuffer()).append("5555555555555555=").append(currentFrame).toString());
                                     return;
                        } else {

                                          // Every ball that does not end the game recomputes the
                                          // totals, puts the ball back at z 720000 and shows the
                                          // after-shot scoreboard; pins already down stay sunk for
                                          // a second ball.
                                          computeFrameScores();
                                          prepareNextBall();
                                          gameState = STATE_AFTER_SHOT;
                                          System.out.println((new StringBuffer()).append("grids=").append(currentFrame).toString()); }
             }

  /**
   * Rebuilds the running totals of frames 1 to 10 from scratch on each call, so a strike or spare
   * whose bonus balls are not yet thrown reads zeros now and is corrected later. Example: a strike
   * then 3 and 4 gives 10 + 3 + 4 = 17 for frame 1 and 17 + 7 = 24 for frame 2.
   */
  void computeFrameScores()
   {
       for(int i = 0; i < currentFrame; i++)
       {
           // Frames 11 and 12 never get a total: once i reaches 9 the loop scores frame 10 and
           // then jumps i to 100 to stop, so i + 2 never goes past 11, the last row.
           if(i >= 9)
               i = 9;
           if(i >= 9)
           {
               // Frame 10 adds every bonus ball stored in rows 10 and 11.
               frameScores[i][2] =
                        frameScores[i][0] + frameScores[i][1] +
                        frameScores[i + 1][0] + frameScores[i + 1][1] +
                       frameScores[i + 2][0] + frameScores[i + 2][1];

           }
           else if(frameScores[i][0] == 10)
           {
               // Two strikes in a row: the second bonus ball is the first ball two frames on,
               // which for frame 9 is bonus row 10.
               if(frameScores[i + 1][0] == 10)
               {

                   frameScores[i][2] =
                           frameScores[i][0] + frameScores[i + 1][0] + frameScores[i + 2][0];
               } else
               {
                   frameScores[i][2] =
                           frameScores[i][0] + frameScores[i + 1][0] + frameScores[i + 1][1];
               }
           }
           else if(frameScores[i][0] + frameScores[i][1] == 10)
           {
               frameScores[i][2] =
                       frameScores[i][0] + frameScores[i][1] + frameScores[i + 1][0];
           }
           else
           {
               frameScores[i][2] = frameScores[i][0] + frameScores[i][1];
           }
           if(i != 0)
               frameScores[i][2] += frameScores[i - 1][2];
           System.out.println((new StringBuffer()).append("games_score[").append(i).append("][2]=").append(frameScores[i][2]).toString());
           if(i == 9)
               i = 100;
       }

   }

     /**
      * Measures time since launchBall and since the previous tick around one updateGame call;
      * prepareNextBall resets lastMs for every shot.
      */
     void updateFrame()
   {
       nowTime = System.currentTimeMillis();
       nowMs = nowTime - shotStartMs;
        frameDelta = nowMs - lastMs;
       updateGame();
        lastMs = nowMs;
   }


     void clearScores()
   {
       for(int i = 0; i < frameScores.length; i++)
        {
            for(int j = 0; j < frameScores[i].length; j++)
               frameScores[i][j] = 0;
        }

  }


     /**
      * Puts the ball back at x 0, z 720000, stopped and visible, and resets the meters and
      * result-screen counters; clearing pinDown[0] keeps updateBallPhysics from running the ball's
      * tests until launchBall sets it again. Pins are not touched.
      */
     void prepareNextBall()
   {
        ballVelocities[0].x = 0L;
        ballVelocities[0].z = 0L;
        ballStates[0].y = 0L;
       pinDown[0] = false;
        pinMeshes[0].setRenderingEnable(true);
        lastMs = 0L;
       aimPower = 0;
         aimIndex = 3;
      powerMeter = 85;
       ballStates[0].x = 0L;
       ballStates[0].z = 720000L;
       pinsKnockedFlag = 0;
      resetCounter = 0;
      sliderX = 260;
      sliderOffset = 0;
      ballLanded = false;
       System.out.println("initBall=");
   }


      /**
       * Turns the aim into a velocity: the direction from the ball to (aimPower * 1000, 1000),
       * normalised so |x + z| is 1000, then scaled by (powerMeter * 14 + 3000) / 1000. With the
       * ball at x 0, aimPower 0 and powerMeter 85 this gives z -4190, so the ball covers 7542 per
       * tick and reaches the head pin in about 95 ticks.
       */
      public final void launchBall()
   {
       shotActive = true;
      shotStartMs = System.currentTimeMillis();
      // Rounds x toward zero to a multiple of 1000, so 22800 becomes 22000 and -2400 becomes
      // -2000.
      ballStates[0].x = (ballStates[0].x / 1000L) * 1000L;
        ballStates[0].z = 720000L;
       ballVelocities[0].x = aimPower * 1000L - ballStates[0].x;
       ballVelocities[0].z = 1000L - ballStates[0].z;
       normalizeVelocity(ballVelocities[0]);
       ballVelocities[0].x *= powerMeter * 14 + 3000;
       ballVelocities[0].z *= powerMeter * 14 + 3000;
        ballVelocities[0].x /= 1000L;
        ballVelocities[0].z /= 1000L;
        // Marks the ball as moving so updateBallPhysics applies its spin, gutter and hit tests.
        pinDown[0] = true;
        System.out.println((new StringBuffer()).append("ballV x:").append(ballVelocities[0].x).append(" y:").append(ballVelocities[0].z).toString());
   }

    /**
     * Returns |x + z|, the absolute sum of the two components, not a Euclidean length.
     */
    public final long ballSpeed(Counters counters)
   {
        long l;
        if((l = counters.x + counters.z) < 0L)
        {
             l = Math.abs(l);
       }
        return l;
    }


    /**
     * Scales x and z so that |x + z| becomes about 1000, leaving a zero sum unchanged. Example:
     * (10000, -719000) has |sum| 709000 and becomes (14, -1014) after integer division.
     */
    final void normalizeVelocity(Counters counters)
    {
        long l;
        if((l = ballSpeed(counters)) != 0L)
        {
             counters.x *= 1000L;
             counters.z *= 1000L;
             counters.x /= l;
             counters.z /= l;
        }
    }

     /**
      * Game loop: each pass samples keyState, finds the newly pressed keys, runs one update,
      * paints synchronously through serviceRepaints and sleeps 50 ms. An exception leaves the
      * inner loop and the outer loop starts it again.
      */
     public void run()
   {
       while(true)
       {
           try
            {
                do
               {
                  int keys = takeKeyState();
                   // XOR with 0x7fffffff inverts the 31 low bits, so pressedKeys keeps only bits
                   // set now but not last tick: held 0x10 then 0x30 gives 0x20.
                   pressedKeys = (heldKeys ^ 0x7fffffff) & keys;
                     heldKeys = keys;
                    updateFrame();
                   repaint();
                    serviceRepaints();
                    Thread.sleep(50L);
                 } while(true);
            }
            catch(Exception ex) {
    		}
       }
    }


   /**
    * Offsets for pins 1 to 10, head pin at the bottom. Pin 2 (x -6000) sits right of the head
    * pin because scene x is the negated x.
    */
   void drawPinIcons(Graphics graphics)
    {
        byte pinOffsets[][] = {
            {
                17, 24
            }, {
                21, 17
            }, {
                13, 17
            }, {
                25, 10
            }, {
                17, 10
            }, {
               9, 10
            }, {
               29, 3
           }, {
                21, 3
          }, {
               13, 3
             }, {
                5, 3
            }
          };
       int i = 10;
         int j = 10;
         graphics.drawImage(pinsHeaderImage, i, j, 0);
        // Only pins not yet hit are drawn, so the icons show what is still standing.
        for(int l = 1; l < 11; l++)
       {
            if (!pinDown[l])
                  graphics.drawImage(pinSmallImage, i + pinOffsets[l - 1][0], j + pinOffsets[l - 1][1], 0);
           }

    }

    /**
     * Record 1 holds the two flag bytes and highScore as a short, 4 bytes in all. An empty store
     * gets the current values written as its first record, which RMS numbers 1; otherwise they are
     * read back. Any error closes the store and leaves the current values in place.
     */
    void loadSettings()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("bowling3D", true);
            if(recordstore.getNumRecords() == 0)
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                dataoutputstream.writeByte(soundEnabled);
                dataoutputstream.writeByte(vibrationEnabled);
                dataoutputstream.writeShort(highScore);
                byte data[] = bytearrayoutputstream.toByteArray();
                 recordstore.addRecord(data, 0, data.length);
            } else
            {
                byte record[] = recordstore.getRecord(1);
                if(record != null)
                {
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
                    DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                    soundEnabled = datainputstream.readByte();
                    vibrationEnabled = datainputstream.readByte();
                    highScore = datainputstream.readShort();
                    datainputstream.close();
                }
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
    }

    /**
     * Overwrites record 1 with the same 4-byte layout; it depends on loadSettings having created
     * that record, and any failure is swallowed after closing the store.
     */
    void saveSettings() {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("bowling3D", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(soundEnabled);
            dataoutputstream.writeByte(vibrationEnabled);
            dataoutputstream.writeShort(highScore);
            byte data[] = bytearrayoutputstream.toByteArray();
            recordstore.setRecord(1, data, 0, data.length);
            recordstore.closeRecordStore();
        } catch (Exception exception) {
            try {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            } catch (Exception exception1) {
            }
        }
    }


     /**
      * When a soft key bit is set the whole word is cleared, held direction bits included, and
      * those stay clear until their keys are pressed again.
      */
     public final int takeKeyState()
   {
       int i = keyState;
       // soft key presses are reported only once
       if((keyState & 0x200000) != 0 || (keyState & 0x400000) != 0)
           keyState = 0;
       return i;
   }

     /**
      * Keys -6 and -7 are matched by raw code first, and releasing either clears the whole word.
      * Other keys go through getGameAction, so on devices that map '2', '4', '6', '8' or '5' to
      * UP, LEFT, RIGHT, DOWN or FIRE the game-action bit is set instead of the digit bit, which is
      * why callers test both. Codes 42, 35 and 48 to 57 are '*', '#' and '0' to '9'.
      */
     private void setKeyState(int i, boolean flag)
   {
       if(i == -6)
       {

             if(flag)
               keyState |= 0x200000;

               else
                   keyState = 0;

                   return;
       }
       if(i == -7)
       {
                   if(flag)
                       keyState |= 0x400000;

                      else
                          keyState = 0;

                           return;

        }

           switch(getGameAction(i))
          {
             case Canvas.UP:
                 if(flag)
                    keyState |= 0x20000;
                  else
                     keyState &= ~0x20000;
                    return;
                         case Canvas.LEFT:
                          if(flag)
                              keyState |= 0x10000;
                       else
                               keyState &= ~0x10000;
                               return;
                         case Canvas.RIGHT:
                              if(flag)
                               keyState |= 0x40000;
                             else
                               keyState &= ~0x40000;
                                return;

                        case Canvas.DOWN:
                              if(flag)
                                  keyState |= 0x80000;
                             else
                                 keyState &= ~0x80000;
                                return;

                        case Canvas.FIRE:
                             if(flag)
                                 keyState |= 0x100000;
                            else
                                  keyState &= ~0x100000;
                                   return;

                          default:
                             switch(i)  {
                                  case 42:
                                   if(flag)
                                         keyState |= 0x400;
                                     else
                                         keyState &= ~0x400;
                                      return;

                                     case 35:
                                       if(flag)
                                           keyState |= 0x800;
                                     else
                                           keyState &= ~0x800;
                                       return;

                                  case 48:
                                       if(flag)
                                           keyState |= 1;
                                        else
                                          keyState &= ~1;
                                        return;

                                   case 49:
                                        if(flag)
                                            keyState |= 2;
                                      else
                                         keyState &= ~2;
                                      return;

                                    case 50:
                                        if(flag)
                                          keyState |= 4;
                                          else
                                           keyState &= ~4;
                                        return;

                               case 51:
                                       if(flag)
                                          keyState |= 8;
                                          else
                                              keyState &= ~8;
                                         return;

                                      case 52:
                                       if(flag)
                                          keyState |= 0x10;
                                       else
                                          keyState &= ~0x10;
                                      return;

                                   case 53:
                                       if(flag)
                                           keyState |= 0x20;
                                      else
                                          keyState &= ~0x20;
                                       return;

                                   case 54:
                                       if(flag)
                                           keyState |= 0x40;
                                       else
                                           keyState &= ~0x40;
                                           return;

                                     case 55:
                                         if(flag)
                                           keyState |= 0x80;
                                         else
                                           keyState &= ~0x80;
                                          return;

                                       case 56:
                                           if(flag)
                                              keyState |= 0x100;
                                           else
                                               keyState &= ~0x100;
                                            return;


                                          case 57:
                                            if(flag)
                                                keyState |= 0x200;
                                            else
                                                keyState &= ~0x200;
                                             return;
                                            }
                                              return;
                                          }

   }

     public final void keyPressed(int i)
   {
       setKeyState(i, true);
    }

    public final void keyReleased(int i)
    {
        setKeyState(i, false);
    }


     /**
      * Index SOFT_OK (0) sets the left label and SOFT_BACK (1) the right; any other index changes
      * nothing.
      */
     void setSoftKey(int index , int key)
    {
       if (index == SOFT_OK)
          leftSoftKey = key;
        else if (index == SOFT_BACK)
          rightSoftKey = key;
      }

/**
 * Draws the k1 by l1 region at (i1, j1) of a sprite sheet at (i, j) by clipping to the target
 * rectangle and offsetting the whole image; digit 3 of scoreDigitsImage, for instance, is i1 12
 * and k1 4. The clip is then widened to 240 by 330, beyond the 176 by 208 screen.
 */
void drawClippedImage(Graphics graphics, int i, int j, Image image,
        int i1, int j1, int k1, int l1)
    {
        graphics.setClip(i, j, k1, l1);
        graphics.drawImage(image, i - i1, j - j1, 0);
        graphics.setClip(0, 0, 240, 330);
    }

  /**
   * i selects the player slot and MIME type (1 looping music, 2 one-shot effect) and j the file in
   * soundFiles. Nothing happens unless soundEnabled is 0; the slot's previous player is closed
   * first, so a MediaException leaves that slot null.
   */
  void playSound(int i, int j)
    {
        if (soundEnabled == 0)
        {
            try
            {
                if (i == 1)
                {
                    if (bgmPlayer != null)
                    {
                        bgmPlayer.close();
                        bgmPlayer = null;
                    }
                    bgmPlayer = Manager.createPlayer(

                              getClass().getResourceAsStream(new StringBuffer()
                             .append("/sound/").append(soundFiles[j]).toString()),
						   mimeTypes[i-1]);
                    
                    // A loop count of -1 repeats the music indefinitely.
                    bgmPlayer.setLoopCount(-1);
                    bgmPlayer.start();
                }
                else if (i == 2)
                {
                    if (sfxPlayer != null)
                    {
                        sfxPlayer.close();
                        sfxPlayer = null;
                    }
                    sfxPlayer = Manager.createPlayer(

                          getClass().getResourceAsStream(new StringBuffer()
                          .append("/sound/").append(soundFiles[j]).toString()),
						 mimeTypes[i-1]);

                    sfxPlayer.start();
                }
            } catch (MediaException e)
            {
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes both players, but only while soundEnabled is 0, so code that turns sound off must
     * call this before changing the flag.
     */
    void stopSound()
    {
        if (soundEnabled == 0)
        {
            try
            {
                if (bgmPlayer != null)
                {
                    bgmPlayer.close();
                    bgmPlayer = null;
                }
                if (sfxPlayer != null)
                {
                    sfxPlayer.close();
                    sfxPlayer = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vibrates for 500 ms when vibrationEnabled is 0, which means on; any failure is ignored.
     */
    void vibrate()
    {
        if (vibrationEnabled == 0)
        {
            try
            {
                Display.getDisplay(Main.instance).vibrate(500);
            } catch (Exception e)
            {
            }
        }
    }

}
