/*
 * Runs a window-grid tapping game on a SurfaceView: thieves appear in a grid of windows, stand,
 * step, jump to the street and run off screen, and touching one before it escapes scores points. A
 * CanvasThread repeats one frame per loop under the SurfaceHolder lock: updateSystem measures
 * frame time and starts the music, processTouchEvents resolves queued touches against the hit
 * rectangles the previous doDraw built, updatePhysics advances the spawn timer, turn clock and
 * each ThiefWindow's action, and doDraw paints the screen for mMode and rebuilds those rectangles.
 * Outside callers reach the same fields through doTouchEvent, pause, unpause and setSurfaceSize,
 * which take the same lock. InitGame must load the bitmaps before drawing, setSurfaceSize must
 * supply the canvas size before loadGameLevel lays out the grid, and Audio_Init must set
 * mSoundManager before updateSystem's music countdown runs out.
 */
package com.evrelix.sneakattack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

 /**
  * Holds every piece of game state as fields of the view; the inner classes are not static, so
  * ThiefWindow, FloatText and CanvasThread read and write these fields directly rather than
  * through parameters.
  */
 class CanvasView extends SurfaceView implements SurfaceHolder.Callback 
 {
	 /**
	  * Bundle keys written by saveState and read back by restoreState; changing them makes earlier
	  * saved bundles read as missing values.
	  */
	 private static final String KEY_HIGHSCORE = "mBestScore";
	 private static final String KEY_DIFFICULTY = "mDifficulty";	  
	 //GAME STATUSES
	 public static final int  STATE_LOSE = 1;
	 /**
	  * mMode holds one of these values. doDraw draws the menu for READY, the results for WIN, the
	  * hand-over screen for NEXTPLAYER and the play field for any other value, and
	  * processTouchEvent treats any value other than READY, WIN and NEXTPLAYER as gameplay,
	  * testing touches against thieves.
	  */
	 public static final int  STATE_PAUSE = 2;
	 public static final int  STATE_READY = 3;
	 public static final int  STATE_RUNNING = 4;
	 public static final int  STATE_WIN = 5;
	 public static final int  STATE_QUIT = 6;
	 public static final int  STATE_UNLOCK = 7;
	 public static final int  STATE_NEXTPLAYER = 8;	 
	 //FLOATTEXT STATES
	 public static final int FLOATTEXT_INACTIVE = 0;
	 /**
	  * updatePhysics unlinks a FloatText from mFloatTextArray once its state is no longer ACTIVE,
	  * and doDraw skips inactive ones.
	  */
	 public static final int FLOATTEXT_ACTIVE = 1;
	 //BUTTON VALUES
	 public static final int BUTTON_BIT_THIEF = 0x10000;	 
	 public static final int BUTTON_PLAY = 0;
	 public static final int BUTTON_MALE = 1;
	 public static final int BUTTON_FEMALE = 2;
	 public static final int BUTTON_NEXT = 3;
	 public static final int BUTTON_MENU = 4;
	 public static final int BUTTON_REPLAY = 5;
	 /**
	  * The four difficulty values and the four player-count values are consecutive, because doDraw
	  * builds menu rows as BUTTON_EASY + i and BUTTON_PLAYER1 + i; reordering them would make rows
	  * select the wrong option.
	  */
	 public static final int BUTTON_EASY = 6;
	 public static final int BUTTON_NORMAL = 7;
	 public static final int BUTTON_HARD = 8;
	 public static final int BUTTON_INSANE = 9;
	 public static final int BUTTON_PLAYER1 = 10;
	 public static final int BUTTON_PLAYER2 = 11;
	 public static final int BUTTON_PLAYER3 = 12;
	 public static final int BUTTON_PLAYER4 = 13;
	 public static final int BUTTON_MODE_TIME = 14;
	 public static final int BUTTON_MODE_COUNT = 15;	 
	 //LEVEL ACTION VALUES
	 public static final int ACTION_EMPTY = 0;
	 /**
	  * A window's action follows EMPTY, STAND (through three frames), STEP, JUMP, then RUN until
	  * off screen, then EMPTY. A hit turns STAND or STEP into STAND_HIT, RUN into RUN_HIT, and
	  * JUMP into TUMBLE, which becomes FALL_HIT on landing; each hit state holds for mHitHoldTime
	  * and then returns to EMPTY.
	  */
	 public static final int ACTION_STAND = 1;
	 public static final int ACTION_STEP = 2;
	 public static final int ACTION_JUMP = 3;
	 public static final int ACTION_RUN = 4;	 
	 public static final int ACTION_TUMBLE = 5;
	 public static final int ACTION_STAND_HIT = 6;
	 public static final int ACTION_FALL_HIT = 7;
	 public static final int ACTION_RUN_HIT = 8;	 
	 //LEVEL ANIMATION FRAMES
	 public static final int ANIM_THIEF_STAND_1 = 0;
	 /**
	  * Frame numbers index mThiefImage, thiefOffsetX and thiefOffsetY. STAND_1 to STAND_3 and
	  * RUN_1 to RUN_3 must stay consecutive, because updatePhysics advances them with frame++ and
	  * compares against the last one.
	  */
	 public static final int ANIM_THIEF_STAND_2 = 1;
	 public static final int ANIM_THIEF_STAND_3 = 2;
	 public static final int ANIM_THIEF_STEP = 3;
	 public static final int ANIM_THIEF_JUMP = 4;
	 public static final int ANIM_THIEF_RUN_1 = 5;
	 public static final int ANIM_THIEF_RUN_2 = 6;
	 public static final int ANIM_THIEF_RUN_3 = 7;
	 public static final int ANIM_THIEF_TUMBLE = 8;
	 public static final int ANIM_THIEF_STAND_HIT = 9;
	 public static final int ANIM_THIEF_FALL_HIT = 10;
	 public static final int ANIM_THIEF_RUN_HIT = 11;
	 /**
	  * Sizes every per-frame array; the thiefID list in InitGame must name exactly this many
	  * drawables in this order.
	  */
	 public static final int ANIM_THIEF_NUMOF = 12;	 
	 //SOUND VALUES
	 public static final int SOUND_NONE = 0;
	 /**
	  * Identifiers handed to SoundManager; Audio_Init loads MUSIC, GAMEOVER and NEXTPLAYER, and
	  * those three are the ones played by updateSystem and nextPlayer.
	  */
	 public static final int SOUND_MUSIC = 1;
	 public static final int SOUND_FALL_1 = 2;
	 public static final int SOUND_FALL_2 = 3;
	 public static final int SOUND_FALL_3 = 4;
	 public static final int SOUND_HIT_1 = 5;
	 public static final int SOUND_HIT_2 = 6;
	 public static final int SOUND_HIT_3 = 7;
	 public static final int SOUND_OUCH_1 = 8;
	 public static final int SOUND_OUCH_2 = 9;
	 public static final int SOUND_OUCH_3 = 10;
	 public static final int SOUND_GAMEOVER = 11;
	 public static final int SOUND_NEXTPLAYER = 12;
	 //THIEF DRAW OFFSETS PER ANIMATION FRAME
	 public static int[] thiefOffsetX;
	 public static int[] thiefOffsetY;
	 //WINDOW STATES
	 public static final int WINDOW_INACTIVE = 0;
	 public static final int WINDOW_ACTIVE = 1;
	 //LEVEL DATA
	 public static final int DIFFICULTY_EASY = 0;
	 public static final int DIFFICULTY_MEDIUM = 1;
	 public static final int DIFFICULTY_HARD = 2;
	 public static final int DIFFICULTY_INSANE = 3;	 
	 /**
	  * Bounds the per-player reset loop in doStart; mScore and mCountRemaining hold exactly four
	  * entries to match.
	  */
	 private static final int MAX_PLAYERS = 4;	 
	 //PLAY MODES
	 private static final int PLAYMODE_COUNT = 0;
	 private static final int PLAYMODE_TIME = 1;	 
	 //DIFFICULTY MAPDIMS
	 public static final int[] difficulty_mapDim = { 3, 4, 5, 6 };
	 /**
	  * Set by loadGameLevel from the difficulty; nextThief picks indexes from 0 to mapDim*mapDim -
	  * 1, so it must match the grid that was built.
	  */
	 public int mapDim = 3;        //NUMBER OF WINDOWS PER ROW AND PER COLUMN
	 //SURFACE SWITCHER THREAD
	 private CanvasThread thread = null;
	 //DEVICE INFO
	 public double surfaceDensity = 1.0;						//DETERMINES SCALING FACTOR FOR SCREEN PIXELS
	 //GAME DATA
	 public long mBestScore = 0;     							//THE HIGHSCORE
	 public int mDifficulty = DIFFICULTY_MEDIUM;				//HOW HARD THE LEVEL WILL BE
	 private int mPlayMode = PLAYMODE_TIME;          			//0=COUNT,1=TIME:THE RULES FOR THE CURRENT LEVEL PLAYED
	 private int mNumPlayers = 1;								//HOW MANY PLAYERS
	 private int mPlayer = 0;									//PLAYER INDEX (0-3)
	 private long[] mScore = { 0, 0, 0, 0 };					//EACH PLAYERS CURRENT SCORE
	 private long[] mCountRemaining = { 0, 0, 0, 0 };  			//COUNT/TIME REMAINING PER PLAYER
	 private int mThiefStreak = 0;								//COUNTS THE NUMBER OF CONSECUTIVE THIEFS CAUGHT IN A ROW
	 private boolean mHighDisplayFlag = false;					//DETERMINES IF HIGHSCORE DISPLAYS IN GAMEOVER SCREEN
	 //LEVEL DATA
	 public int mWaveSpeedStart = 1000;    						//(1.0 second)
	 public int mWaveSpeedDelta = 500;     						//(.50 second differential)
	 public int mWaveSpeed = mWaveSpeedStart;
	 //ANIMATION DATA
	 public long mWindowTimer = 0;								//TIME REMAINING FOR THE NEXT WINDOW TO SHOW
	 /**
	  * Milliseconds of running play in the current turn; drives the wave-speed ramp and is reset
	  * at the start of each turn.
	  */
	 public long mTimeAccum = 0;								//CHANGE IN TIME ACCUMULATOR
	 //SOUND DATA
	 public SoundManager mSoundManager = null;					//SOUND PLAYBACK
	 //UNLOCK STATE DATA
	 public String mUnlockTitle = null; 						//UNLOCK STATE TEXT
	 public String mUnlockMessage = null;
	 //CANVAS WINDOW DATA
	 private int mWindowW = 1;									//WINDOW IMAGE WIDTH
	 private int mWindowH = 1;									//WINDOW HEIGHT
	 //THIEF ANIMATION DATA
	 public int mAnimFrameTimer = 150;							//HOW LONG THE THIEF WILL STAY IN A PARTICULAR FRAME (.15 seconds)
	 public int mHitHoldTime = 1000;							//HOW LONG THE DEAD THIEF STAYS ON SCREEN (1.0 seconds);
	 //CONTROLS DATA
	 public boolean mHitFlag = false;							//TRUE ONCE A THIEF WAS HIT UNTIL CONTROLS ARE CLEARED
	 //CANVAS DATA
	 private int mCanvasHeight = 1; 							//CANVAS HEIGHT
     private int mCanvasWidth = 1;  							//CANVAS WIDTH
     /**
      * Written only through setState under the surface-holder lock.
      */
     public int mMode = STATE_READY; 							//GAME STATE: READY,RUNNING,STOPPED(PAUSE),WIN,LOSE
     private boolean mRun = false;								//RUN FLAG
     /**
      * Set 100 ms ahead of the clock when play starts or resumes; until the clock catches up,
      * updateSystem reports zero-length frames and updatePhysics skips, so time spent on menus or
      * paused is not counted as one long frame.
      */
     private long mLastTime; 									//TIME OF THE LAST FRAME
     public long mSystemTime = 0; 								//CURRENT SYSTEM TIME, UPDATED EVERY LOOP
     public long mFrameMS = 0; 									//millisecond delay since last frame
     public double mFrameTime = 0; 								//BASED ON MS DELAY, THIS IS THE TIME DIFFERENTIAL FOR THIS FRAME
     public Paint mTextPaint = null; 							//TEXT PAINT DATA
     public Paint mTextPaintSmall = null; 						//SMALL TEXT PAINT DATA
     public Paint mTextPaintMenu = null; 						//MENU PAINT DATA
     /**
      * One matrix reused for each scaled or rotated draw; every user resets it first, because the
      * pre and post calls would otherwise stack on the previous transform.
      */
     private Matrix mat; 										//MATRIX TRANSFORM FOR DRAWING IMAGES WITH SCALE, POS
     /**
      * Splash and background are replaced by copies scaled to the surface size in setSurfaceSize;
      * the other bitmaps stay at their decoded size.
      */
     private Bitmap mSplashImage; 								//MENU IMAGE
     private Bitmap mBackgroundImage; 							//BACK WALL IMAGE
     private Bitmap mStreetImage; 								//STREET LEVEL IMAGE
     private Bitmap mWindowImage; 								//THE WINDOW WITHOUT A THIEF
     private Bitmap[] mThiefImage; 								//THE ANIMATION FRAMES
     private Bitmap[] mThiefIcon; 								//THE PORTRAIT OF THE THIEF
     private Drawable button_Play; 								//THE START PLAY BUTTON IMAGE
     private Drawable button_Replay; 							//THE PLAY AGAIN BUTTON IMAGE
     private Drawable button_Menu; 								//THE RETURN BUTTON IMAGE
     private Drawable[] button_Op; 								//THE OPTION BUTTON IMAGE (NORMAL/SELECTED)
     private Drawable[][] button_Mode; 							//THE MODE BUTTON IMAGE (NORMAL/DOWN PER MODE)
     private int mPlayLevel = 0;                   				//LEVEL I PLAY ACCUMULATOR
     /**
      * Set per difficulty in loadGameLevel; scales the window grid, the street image, the thieves
      * and the landing and run-off sizes passed to the physics.
      */
     private double groundScale = 1.0; 							//THE SCALE OF THE CURRENT GROUND SURFACE TO DRAW
     /**
      * Ground line in normal units, placed by loadGameLevel 60 units above the bottom of the
      * canvas; JumpPhysics lands thieves just above it.
      */
     private int groundY = 460; 								//THE Y POSITION THAT MARKS THE GROUND POS
     
     /**
      * updateSystem counts mMusicWait down while the flag is false, then starts looping music and
      * sets the flag; Audio_Destroy stops that stream and clears the flag.
      */
     public boolean mMusicLoopFlag = false; 					//DOES THE MUSIC NEED RESTART?
     public int mMusicLoopID = 0; 								//ID OF THE MUSIC SOUND
     public long mMusicWait = 500; 								//MS WAITING TO REPLAY SONG (initially it's half a second)
    
     //MESSAGE HANDLER
     private SurfaceHolder mSurfaceHolder; 						//THE SURFACE HOLDER, ALSO USED AS THE LOCK
     /**
      * Created in createThread and stored by the CanvasThread constructor; messages carry "text"
      * and "viz" in their bundle for the status TextView.
      */
     private Handler mHandler; 									//POSTS STATUS TEXT UPDATES TO THE TEXTVIEW
     private TextView mStatusText; 								//THE STATUS TEXTVIEW
     private Context mContext; 									//OUR CURRENT CONTEXT
     
     /**
      * Rebuilt from null on every doDraw with the newest button at the head; processTouchEvent
      * walks it from the head, so it always reflects the last drawn frame.
      */
     GameButton mButtonArray = null; 							//THE LINKED LIST THAT HOLDS THE BUTTONS
     /**
      * Milliseconds during which menu, results and hand-over buttons ignore touches; nextPlayer
      * sets it to 1000 and updateSystem counts it down to 0.
      */
     public long mButtonDelay = 0; 								//BUTTON DELAY
     /**
      * Filled by doTouchEvent and drained by processTouchEvents, both under the surface-holder
      * lock; coordinates are in pixels.
      */
     ArrayList<TouchEvent> mTouchEventArray = new ArrayList<TouchEvent>(); 	//QUEUED TOUCH EVENTS
     /**
      * New messages are pushed at the head; updatePhysics unlinks the inactive ones and doStart
      * and nextPlayer drop the whole list.
      */
     public FloatText mFloatTextArray = null; 					//THE LINKED LIST OF FLOATING TEXT OBJECTS
     /**
      * Built by loadGameLevel, which pushes each new window at the head, so the head is the window
      * with the highest index.
      */
     public ThiefWindow mWindowArray = null; 					//THE ACTUAL WINDOW ARRAY
     
     //RETURNS A RANDOM INT FROM 0 TO r-1
     public int RandomX(int r){ return (int)(Math.random() * r); }
  
     /**
      * A touch position in screen pixels, compared directly with the pixel rectangles of
      * GameButton.
      */
     public class TouchEvent
     {
         float tX;
         float tY;

         public TouchEvent(float x, float y) {
             tX = x;
             tY = y;
         }
     }
     
     /**
      * A short-lived message drawn during play; x and y are normal units, speeds are normal units
      * per second, and time is the milliseconds left before it turns inactive.
      */
     public class FloatText
     {
         int state = FLOATTEXT_ACTIVE; //0=dead, 1=alive
         String msg;
         double x,y;
         long time;
         double speedX,speedY;
         FloatText nextText; //SUPPORT LINKED LIST SO WE CAN HAVE MULTIPLE FLOATTEXT
         public FloatText(String textMsg, double mX, double mY, long timeVal, double spdX, double spdY, FloatText next) {
             msg = textMsg;
             x = mX;
             y = mY;
             time = timeVal;
             speedX = spdX;
             speedY = spdY;
             nextText = next; 
         }
         /**
          * Counts time down and moves the text by speed times the frame length in seconds; with
          * speedY of -10 and a 20 ms frame the text rises 0.2 units. The frame on which time
          * reaches zero still moves it, and the text is removed on the next update pass.
          */
         public void update(long frameMS)
         {
             if(time > frameMS){ time -= frameMS; } 
             else {time = 0; state = FLOATTEXT_INACTIVE; } 
             x+=(speedX * frameMS / 1000.00); //FRAME TIME IN TERMS OF SECS 
             y+=(speedY * frameMS / 1000.00); //FRAME TIME IN TERMS OF SECS 
         }
     }  //END FLOAT TEXT
     
     /**
      * A touch rectangle in screen pixels; v identifies the menu action or, with BUTTON_BIT_THIEF
      * set, the window to hit.
      */
     public class GameButton 
     {
         int v; //ARBITRARY VALUE FOR THE BUTTON (can be used to index actual button)
         int x; 
         int y; //POSITION
         int w; 
         int h; //WIDTH AND HEIGHT
         int state; // 0-normal, 1-pressed
         GameButton nextButton; 
         public GameButton(int bVal, int bX, int bY, int bW, int bH,GameButton nextB) 
         {
             v = bVal;
             x = bX;
             y = bY;
             w = bW;
             h = bH;
             state = 0;
             nextButton = nextB;
         }
         /**
          * Left and top edges count as inside, right and bottom edges do not: with x = 100 and w =
          * 50, a touch at 100 hits and one at 150 misses.
          */
         public boolean isHit(double tX, double tY) {
             if( (tX < x)||(tX >= x + w)||(tY < y)||(tY >= y + h) ){ return false; }
             else return true;
         } 
     } //END BUTTON
     
     /**
      * One cell of the grid and the thief that may be in it. x and y place the window and tX and
      * tY place the thief, both in normal units; doDraw recomputes tX and tY from the frame
      * offsets while the thief stands, and the physics moves them from there once it jumps.
      */
     public class ThiefWindow
     {
         public int state = WINDOW_ACTIVE; //0=dead, 1=alive
         /**
          * Row-major position in the grid, row times mapDim plus column; also the low bits of the
          * thief's button value.
          */
         public int index; 
         public double x, y; 
         public double scale; //CONTROLS THE POSITION AND SCALE
         public boolean flip; //FALSE = FLIPPED LEFT, TRUE = FLIPPED RIGHT
         public int action; // WHAT THE THIEF IS CURRENTLY DOING (STAND OR JUMP)
         public long actionTimer; //TIME LEFT IN THE CURRENT ACTION
         public double angle; //THE VISUAL ROTATION ANGLE (USED DURING TUMBLE)
         public double tX, tY; 
         public int frame; //THIEF ANIMATION DATA
         public long frameAccum; 
         public double gravity, gravAccum, momentum; //THIEF GRAVITY PHYSICS
         ThiefWindow nextWindow; //THIS FEATURE MAKES IT EASIER FOR THE BUTTON TO ACT ON IT, using a linked list
         public ThiefWindow(int wIndex, double wX, double wY, double wScale, ThiefWindow next) 
         {
             index = wIndex;
             x = wX;
             y = wY;
             scale = wScale;
             flip = false;
             action = ACTION_EMPTY; 
             actionTimer = 0; 
             angle = 0.0; 
             tX = 0;
             tY = 0; 
             frame = 0; 
             frameAccum = 0; 
             gravity = 0; 
             gravAccum = 0; 
             momentum = 0;
             nextWindow = next;
         } 
         /**
          * Sets actionTimer to a random value from numI to 2*numI - 1 milliseconds, where numI is
          * half of mapDim squared thousands; every caller shown passes 4, which gives 8000 to
          * 15999 ms.
          */
         public void WindowWait(int mapDim)
         {    
             int numI = mapDim * mapDim;
             double waitScale = 1.0;
             numI*=1000;
             numI/=2;
             //WAIT BETWEEN numI AND 2*numI MILLISECONDS
             actionTimer = (long)((numI + RandomX(numI)) * waitScale);
        }
         public void ThiefButton(int pX, int pY) 
         {
             // Pushes a hit area onto the front of mButtonArray using the bitmap size in screen
             // pixels at the window's scale. doDraw clears the list each frame before the windows
             // add their thieves again.
             mButtonArray = new GameButton(BUTTON_BIT_THIEF + index, pX, pY, (int)(mThiefImage[frame].getWidth() * scale), (int)(mThiefImage[frame].getHeight() * scale), mButtonArray);
         }
         /**
          * Adds count to the shared streak and pays a bonus only when the streak lands exactly on
          * 5, 10 or 25, showing the message centered near the top for 1500 ms without motion. The
          * streak restarts at 0 after 25, so the 5/10/25 pattern repeats, and an escaped thief
          * also resets it in RunPhysics.
          */
         public void addStreak(int count) 
         {
             int scoreVal = 0;
             String mText = "";
             mThiefStreak = mThiefStreak + count;
             if(mThiefStreak == 5)
             {
                scoreVal = 200;
                mText = String.valueOf(getResources().getText(R.string.message_5inarow)) + " +" + String.valueOf(scoreVal);
             } 
             else if(mThiefStreak == 10)
             {             	
                scoreVal = 500;
                mText = String.valueOf(getResources().getText(R.string.message_10inarow)) + " +" + String.valueOf(scoreVal);
             } 
             else if(mThiefStreak == 25)
             {
                scoreVal = 2500;
                mText = String.valueOf(getResources().getText(R.string.message_25inarow)) + " +" + String.valueOf(scoreVal);
                mThiefStreak = 0;
             } 
             if(scoreVal > 0) 
             {
                 mScore[mPlayer] += scoreVal;                 
                 // Measured width is in pixels, so it is turned into normal units before
                 // centering: the message starts half its width left of the canvas middle.
                 int tw =(int)normalSize(mTextPaintSmall.measureText(mText));
                 mFloatTextArray = new FloatText(mText,normalSize(mCanvasWidth / 2) - tw / 2, 40, 1500, 0.0, 0.0,mFloatTextArray);  
             }
         }
         /**
          * w and h are half the current frame size in normal units, so the score text starts at
          * the thief's center. Only standing, stepping, running and jumping thieves react; EMPTY
          * and the hit states fall to the default and leave mHitFlag unchanged, so the touch may
          * still reach another thief.
          */
         public void checkHit() {
             int w = normalSize(mThiefImage[frame].getWidth() / 2);
             int h = normalSize(mThiefImage[frame].getHeight() / 2);
             switch(action) {
                 case ACTION_STAND:
                 case ACTION_STEP: //NOTE: DOING THESE HIT STATES ADDS TO STREAK AND SCORE
                     action = ACTION_STAND_HIT;
                     actionTimer = mHitHoldTime;
                     frame = ANIM_THIEF_STAND_HIT;
                     mHitFlag = true;
                     mVibrator.vibrate(50);
                     addScore(100, true, tX + w, tY + h);
                     addStreak(1);
                     break;                 
                 case ACTION_RUN:
                     action = ACTION_RUN_HIT;
                     actionTimer = mHitHoldTime;
                     frame = ANIM_THIEF_RUN_HIT;
                     mHitFlag = true;
                     mVibrator.vibrate(50);
                     addScore(50, true, tX + w, tY + h);
                     addStreak(1);
                     break;                                              
                 // A jumping thief scores nothing yet and keeps no action timer; JumpPhysics pays
                 // 75 points when the tumbling thief lands.
                 case ACTION_JUMP:
                     action = ACTION_TUMBLE;
                     frame = ANIM_THIEF_TUMBLE;
                     mHitFlag = true;
                     mVibrator.vibrate(50);
                     addStreak(1);
                     break;
                 default:
                	 break;
             }
         }
         /**
          * frameHeight is the landing height in normal units. gravAccum grows by the frame length
          * in seconds and gravity grows by its square each frame, so the drop per frame keeps
          * rising: starting from 0.5, a 20 ms frame makes gravAccum 0.52 and adds about 0.27 to
          * gravity and to tY.
          */
         public void JumpPhysics(int frameHeight, double frameTime) 
         {
             if(action == ACTION_TUMBLE) {
                 // Asks throttleAngle to turn 90 degrees ahead, scaled by frameTime and a speed of
                 // 5, which spins about 450 degrees per second; a 20 ms frame adds 9 degrees. The
                 // clamp stops the spin upside down at 180.
                 angle = throttleAngle(angle, angle + 90, 1.0 * frameTime);
                 if(angle > 180) angle = 180;
             }
             gravAccum += frameTime;
             double world_Gravity = 1.0;
             //THIS IS THE FORMULA WHERE THE SPEED AGAINST DISTANCE IS DETERMINED:
             gravity += world_Gravity * gravAccum * gravAccum;
             // Momentum pushes along the tumble angle and decays by half its value per second.
             // Nothing in this class sets momentum above 0, so this branch only runs if something
             // else does.
             if(momentum > 0) 
             {                 
                 double radAngle = Math.toRadians(angle);
                 tX += momentum * Math.sin(radAngle) * frameTime;
                 tY -= momentum * Math.cos(radAngle) * frameTime;
                 double brake = momentum * 0.5;
                 momentum -= brake * frameTime;
             }
             if(momentum < 0) momentum = 0;
             tY += gravity;
             // tY is the top of the frame, so the thief lands when its bottom would pass one unit
             // above groundY; gravity and momentum are cleared so the next jump starts from rest.
             if(tY > groundY - 1 - frameHeight) {
                 tY = groundY - 1 - frameHeight;
                 gravity = 0;
                 gravAccum = 0;
                 momentum = 0;
                 // A tumbling thief lands as a fall hit worth 75 and is held for mHitHoldTime; an
                 // untouched jumper lands and starts running with the first run frame.
                 if(action == ACTION_TUMBLE) 
                 {
                     action = ACTION_FALL_HIT;
                     int w = normalSize(mThiefImage[frame].getWidth() / 2);
                     int h = normalSize(mThiefImage[frame].getHeight() / 2);
                     addScore(75, true, tX + w, tY + h);
                     actionTimer = mHitHoldTime;
                     frame = ANIM_THIEF_FALL_HIT;
                 } 
                 else 
                 {
                     action = ACTION_RUN;
                     actionTimer = mAnimFrameTimer;
                     frame = ANIM_THIEF_RUN_1; //FIRST FRAME OF THE RUNNER
                 }
             }
         }
        /**
         * Moves the runner 200 normal units per second, right when flip is true and left
         * otherwise, so a 20 ms frame moves 4 units. Once it is a full frameWidth past either edge
         * the window empties, the streak resets, and in COUNT mode the current player's escaped
         * count rises by one.
         */
        public void RunPhysics(int frameWidth, double frameTime) 
         {
             if(flip) 
             {
                 tX += 200 * frameTime;
                 if(tX > normalSize(mCanvasWidth) + frameWidth)
                 {
                     action = ACTION_EMPTY;
                     WindowWait(4);
                     angle = 0;
                     mThiefStreak = 0;
                     if(mPlayMode == PLAYMODE_COUNT) mCountRemaining[mPlayer]++;
                 }
             } 
             else 
             {
                 tX -= 200 * frameTime;
                 if(tX < 0 - frameWidth) {
                     action = ACTION_EMPTY;
                     WindowWait(4);
                     angle = 0;
                     mThiefStreak = 0;
                     if(mPlayMode == PLAYMODE_COUNT) mCountRemaining[mPlayer]++;
                 }
             }
         }
     } //END THIEFWINDOW
    
    //VIBRATION FEEDBACK ON HITS
    public Vibrator mVibrator;
    
    /**
     * Loads resources with InitGame before createThread, then waits: the thread starts only in
     * surfaceCreated. mSoundManager stays null until Audio_Init is called.
     */
    public CanvasView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Log.w("CANVASVIEW CONSTRUCTOR", "CanvasView Constructor");
        mTouchEventArray = new ArrayList<TouchEvent>();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this); //automatically directs the surface events to the responders
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  //DECLARE FOR USE BY ALL GAME OBJECTS
        Log.w("CANVASVIEW CONSTRUCTOR", "InitGame");
        InitGame(context);
        Log.w("CANVASVIEW CONSTRUCTOR", "call new CanvasThread");
        createThread(context);
        setFocusable(true); // make sure we get key events
    }
    
    //SCALES NORMAL UNITS TO SCREEN PIXELS
    public double screenPos(double x){ return x * surfaceDensity; }
    public float screenPos(float x){ return (float)(x * surfaceDensity); }
    /**
     * Conversions in both directions truncate in the int versions, so a round trip can lose a
     * pixel: at a density of 1.5, normalSize(100) is 66 and screenPos(66) is 99.
     */
    public int screenPos(int x){ return (int)(x * surfaceDensity); }
    
    //SCALES SCREEN PIXELS TO NORMAL UNITS
    public double normalSize(double size){ return (size / surfaceDensity); }
    public float normalSize(float size){ return (float)(size / surfaceDensity); }
    /**
     * Used to turn bitmap and text sizes, which are pixels, into the normal units used for layout.
     */
    public int normalSize(int size){ return (int)(size / surfaceDensity); }
    
    /**
     * Moves from angle toward newAngle along the shorter way round, by the difference times
     * elapsed times 5. For angle 350 and newAngle 10, the difference -340 wraps to +20; with
     * elapsed 0.1 that gives 350 + 10 = 360. The result is not wrapped back into 0 to 359.
     */
    public double throttleAngle(double angle, double newAngle, double elapsed) 
    {         
         double base = angle % 360;
         double diff = newAngle % 360 - base;
         if(diff > 180) diff -= 360;
         else if(diff < -180) diff += 360;
         double throttleSpeed = 5.0;
         diff = (diff * elapsed * throttleSpeed);
         return base + diff;
    }
    
    /**
     * Credits the current player; with textFlag set, pushes a "+N" message at x, y that lasts 1000
     * ms and rises 10 units per second.
     */
    public void addScore(int scoreVal, boolean textFlag, double x, double y)
    {
        mScore[mPlayer] += scoreVal;
        if(textFlag) mFloatTextArray = new FloatText("+" + String.valueOf(scoreVal) ,x, y, 1000, 0.0, -10.0, mFloatTextArray);  
    }
    
    /**
     * Must run before any drawing or layout: it reads the density, builds the three paints,
     * decodes every bitmap and drawable, and fills the frame offset tables.
     */
    public void InitGame(Context context)
    {
        Log.w("INITGAME", "Loading Game Resources...");
        Resources res = context.getResources();
        surfaceDensity = res.getDisplayMetrics().density;
        mat = new Matrix();
        mButtonArray = null;
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        // Text sizes are in normal units, scaled by the display density read above.
        mTextPaint.setTextSize((int)(25 * surfaceDensity));     
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setStrokeWidth(2.0f); 
        mTextPaint.setShadowLayer(2.0f, 0, 0, Color.WHITE);
        mTextPaintMenu = new Paint();
        mTextPaintMenu.setColor(Color.WHITE);
        mTextPaintMenu.setAntiAlias(true);
        mTextPaintMenu.setDither(true);
        mTextPaintMenu.setTextSize((int)(25 * surfaceDensity));   
        mTextPaintMenu.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaintMenu.setStrokeWidth(2.0f); 
        mTextPaintSmall = new Paint();
        mTextPaintSmall.setColor(Color.WHITE);
        mTextPaintSmall.setAntiAlias(true);
        mTextPaintSmall.setDither(true);
        mTextPaintSmall.setTextSize((int)(16 * surfaceDensity));        
        mTextPaintSmall.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaintSmall.setStrokeWidth(2.0f);  
        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);
        mSplashImage = BitmapFactory.decodeResource(res, R.drawable.splash);
        mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.wall);
        mStreetImage = BitmapFactory.decodeResource(res, R.drawable.street);
        mWindowImage = BitmapFactory.decodeResource(res, R.drawable.window);
     
        mWindowW = normalSize(mWindowImage.getWidth());
        mWindowH = normalSize(mWindowImage.getHeight());     
        //THIEF IMAGE ANIMATION ARRAY
        int[] thiefID = { R.drawable.stand1, 
                          R.drawable.stand2, 
                          R.drawable.stand3, 
                          R.drawable.step, 
                          R.drawable.jump, 
                          R.drawable.run0001, 
                          R.drawable.run0002,
                          R.drawable.run0003, 
                          R.drawable.tumble, 
                          R.drawable.stand3_hit,
                          R.drawable.fall_hit,
                          R.drawable.run_hit
                        };
        // thiefID must list one drawable per ANIM_THIEF constant in the same order, since the loop
        // indexes it up to ANIM_THIEF_NUMOF.
        mThiefImage = new Bitmap[ANIM_THIEF_NUMOF];
        for(int i = 0;i<ANIM_THIEF_NUMOF;i++){ mThiefImage[i] = BitmapFactory.decodeResource(res, thiefID[i]); }
        mThiefIcon = new Bitmap[2];
        mThiefIcon[0] = BitmapFactory.decodeResource(res, R.drawable.man);
        mThiefIcon[1] = BitmapFactory.decodeResource(res, R.drawable.man_active);       
        //OFFSETS OF EACH FRAME INSIDE THE WINDOW
        thiefOffsetX = new int[ANIM_THIEF_NUMOF];
        // doDraw applies these offsets only while a thief stands, steps or shows STAND_HIT; for
        // the other actions the physics sets the position.
        thiefOffsetX[ANIM_THIEF_STAND_1] = 14;
        thiefOffsetX[ANIM_THIEF_STAND_2] = 6;
        thiefOffsetX[ANIM_THIEF_STAND_3] = 6;
        thiefOffsetX[ANIM_THIEF_STEP] = -12;
        thiefOffsetX[ANIM_THIEF_JUMP] = -24;
        thiefOffsetX[ANIM_THIEF_RUN_1] = 0;
        thiefOffsetX[ANIM_THIEF_RUN_2] = 0;
        thiefOffsetX[ANIM_THIEF_RUN_3] = 0;
        thiefOffsetX[ANIM_THIEF_TUMBLE] = 0;       
        thiefOffsetX[ANIM_THIEF_STAND_HIT] = 4;
        thiefOffsetX[ANIM_THIEF_FALL_HIT] = 0;
        thiefOffsetX[ANIM_THIEF_RUN_HIT] = 0;        

        thiefOffsetY = new int[ANIM_THIEF_NUMOF];
        thiefOffsetY[ANIM_THIEF_STAND_1] = 59;
        thiefOffsetY[ANIM_THIEF_STAND_2] = 45;
        thiefOffsetY[ANIM_THIEF_STAND_3] = 27;
        thiefOffsetY[ANIM_THIEF_STEP] = 16;
        thiefOffsetY[ANIM_THIEF_JUMP] = 14;
        thiefOffsetY[ANIM_THIEF_RUN_1] = 0;
        thiefOffsetY[ANIM_THIEF_RUN_2] = 0;
        thiefOffsetY[ANIM_THIEF_RUN_3] = 0;
        thiefOffsetY[ANIM_THIEF_TUMBLE] = 0;        
        thiefOffsetY[ANIM_THIEF_STAND_HIT] = 18;
        thiefOffsetY[ANIM_THIEF_FALL_HIT] = 0;
        thiefOffsetY[ANIM_THIEF_RUN_HIT] = 0;            
        //BUTTONS
        button_Play = context.getResources().getDrawable(R.drawable.button_start);
        button_Replay = context.getResources().getDrawable(R.drawable.button_replay);
        button_Menu = context.getResources().getDrawable(R.drawable.button_return);
        button_Op = new Drawable[2];
        button_Op[0] = context.getResources().getDrawable(R.drawable.button);
        button_Op[1] = context.getResources().getDrawable(R.drawable.button_selected);
        button_Mode = new Drawable[2][];
        button_Mode[0] = new Drawable[2];
        button_Mode[0][0] = context.getResources().getDrawable(R.drawable.button_men);
        button_Mode[0][1] = context.getResources().getDrawable(R.drawable.button_men_down);
        button_Mode[1] = new Drawable[2];
        button_Mode[1][0] = context.getResources().getDrawable(R.drawable.button_watch);
        button_Mode[1][1] = context.getResources().getDrawable(R.drawable.button_watch_down);
    }
    
    /**
     * Needs the canvas size from setSurfaceSize and the window bitmap from InitGame. It discards
     * the old buttons and windows, sets the grid size, ground scale and wave speeds for
     * mDifficulty, and builds mapDim by mapDim windows centered horizontally.
     */
    public void loadGameLevel(int level) 
    {
        mButtonArray = null;
        mWindowArray = null;
        System.gc();         
        mapDim = difficulty_mapDim[mDifficulty];
        groundScale = 1.0;
        switch(mDifficulty) 
        {
            case DIFFICULTY_EASY: 
               groundScale = 1.0;
               mWaveSpeedStart = 1000;
               mWaveSpeedDelta = 250;
               break;             
            case DIFFICULTY_MEDIUM: 
                groundScale = 0.8;
                mWaveSpeedStart = 1000;
                mWaveSpeedDelta = 500;
                break;            
            case DIFFICULTY_HARD: 
                groundScale = 0.7;
                mWaveSpeedStart = 750;
                mWaveSpeedDelta = 400;
                break;            
            case DIFFICULTY_INSANE: 
                groundScale = 0.6;
                mWaveSpeedStart = 600;
                mWaveSpeedDelta = 400;
                break;
            default:
         	   break;
        }
        // Done here instead of at setSurfaceSize time, so a size change takes effect for the
        // ground line only when a level is loaded.
        groundY = normalSize(mCanvasHeight) - 60;   
        Log.w("LOADGAMELEVEL","mapDim: " + String.valueOf(mapDim));
        double width = normalSize(mWindowImage.getWidth()) * groundScale;
        double height = normalSize(mWindowImage.getHeight()) * groundScale;
        // The horizontal gap shrinks with the square of groundScale while the window shrinks with
        // groundScale, so harder grids pack closer: at 0.8 the gap is 28 * 0.64 = 17.92 units.
        double gapX = 28 * groundScale * groundScale;
        double gapY = 12 * groundScale;
        double stepX = width + gapX;
        double stepY = height + gapY;
        // Centers the whole row: for an 80-unit window image at 0.8 scale and mapDim 4, the row is
        // 4 * 64 + 3 * 17.92 = 309.76 units wide, so on a 320-unit canvas it starts at 160 -
        // 154.88 = 5.12.
        double startX = normalSize(mCanvasWidth / 2) - (mapDim * width + (mapDim - 1) * gapX) / 2;
        double startY = 40 + 18 * groundScale;
        for(int y = 0;y < mapDim;y++) 
        { 
        	for(int x = 0;x < mapDim;x++) 
            {
                // Each window is pushed at the head of mWindowArray, so the list runs from the
                // highest index down to 0.
                mWindowArray = new ThiefWindow(y*mapDim + x, x*stepX + startX, y*stepY + startY, groundScale, mWindowArray);
                
                mWindowArray.action = ACTION_EMPTY;
                // Starts each window empty with a waiting timer; thieves appear only when
                // nextThief picks an empty window.
                mWindowArray.WindowWait(4);
                mWindowArray.angle = 0;
            }
        }
    }
    
    /**
     * Clears the touch rectangles without touching the windows, scores or timers.
     */
    public void resetLevel() 
    {
        mButtonArray = null;
        System.gc();
    }
   
    /**
     * Creates the shared SoundManager with up to 8 streams and loads the three sounds under the
     * SOUND ids used elsewhere in this class.
     */
    public void Audio_Init(Context context)
    {
      int MAX_STREAMS = 8; //Max number of simultaneous streams               
      mSoundManager = SoundManager.getInstance();  
      //CALL SOUND MANAGER INITIALIZATION
      mSoundManager.initManager(context, MAX_STREAMS);                                
      Log.w("AUDIO_INIT","SOUNDMANGER STARTED");      
      mSoundManager.loadSound(SOUND_MUSIC, R.raw.background_music2);  
      mSoundManager.loadSound(SOUND_GAMEOVER, R.raw.level_over);
      mSoundManager.loadSound(SOUND_NEXTPLAYER, R.raw.lose);
    }   
    
    /**
     * Stops the looping music before cleanup so its stream id is still valid; clearing the flag
     * makes updateSystem count mMusicWait down and start the music again if frames keep running
     * with a sound manager.
     */
    public void Audio_Destroy()
    {
        if(mSoundManager != null) {
            if(mMusicLoopFlag) {
                mSoundManager.stopSound(mMusicLoopID);
                mMusicLoopFlag = false;
            }
            mSoundManager.cleanup();
        }
    }         
    
    /**
     * The Handler built here is bound to the calling thread's Looper, so handleMessage runs there
     * and can touch the TextView; mStatusText must be set through setTextView before the first
     * mode button sends a message.
     */
    public void createThread(Context context)
    {
        SurfaceHolder holder = getHolder();
        thread = new CanvasThread(holder, context, new Handler() 
        {
            @Override
            public void handleMessage(Message m) 
            {
                mStatusText.setVisibility(m.getData().getInt("viz"));
                mStatusText.setText(m.getData().getString("text"));             
            }
        });
    }

    public CanvasThread getThread() {
        return thread;
    }    

    /**
     * Key events go to the thread, whose handlers return false, so the system's default key
     * handling still applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return thread != null ? thread.doKeyDown(keyCode, msg):false;
    }
   
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return thread != null ? thread.doKeyUp(keyCode, msg):false;    
    }  
    
    /**
     * Losing focus pauses only a running game, since pause checks for RUNNING; regaining it
     * resumes only from PAUSE. thread is null between surfaceDestroyed and the next createThread,
     * hence the checks.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {
            Log.w("CANVASVIEW::onWindowFocusChanged", "LOST FOCUS call thread.pause");
            if (mMode != STATE_PAUSE) {
                if(thread != null) thread.pause();
            }
        } else {
            Log.w("CANVASVIEW::onWindowFocusChanged", "HAVE FOCUS)");
            if(mMode == STATE_PAUSE) {
            	if(thread != null) thread.unpause();
            }
        }
    }  
    /**
     * The TextView that the Handler from createThread updates with mode descriptions.
     */
    public void setTextView(TextView textView) { mStatusText = textView; }
    //SURFACEHOLDER CALLBACKS
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w("CANVASVIEW::surfaceChanged","call thread.setSurfaceSize("+String.valueOf(width)+","+String.valueOf(height)+")");
        // Android calls this after surfaceCreated with the size in pixels; the thread rescales the
        // splash and background to it.
        if (thread != null) {
            thread.setSurfaceSize(width, height);
        }
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
        Log.w("CANVASVIEW::surfaceCreated", "call thread.setRunning(true)");
        // A Thread can be started only once. surfaceDestroyed nulls the thread, and the
        // constructor and MainActivity.onResume make a new one through createThread.
        if (thread != null) {
            thread.setRunning(true);
            thread.start();
        }
    }
    
    /**
     * Stops the loop and waits for the thread to finish, retrying join if interrupted, so no frame
     * locks the canvas of a surface that is going away; the thread is then dropped because a
     * finished Thread cannot be restarted.
     */
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        Log.w("CANVASVIEW::surfaceDestroyed", "TERMINATE THREAD");
        boolean retry = true;
        thread.setRunning(false);
        while (retry) 
        {
            try 
            {
                thread.join();
                retry = false;
            } 
            catch (InterruptedException e){}
        }
        thread = null;
    }
   
    /**
     * The render loop thread. Its constructor stores the holder, handler and context in the outer
     * view's fields, so every new thread rebinds them, and all its methods work on the outer
     * view's state.
     */
    class CanvasThread extends Thread 
    {
        /**
         * The density is read again here because a new thread can be built with a different
         * context.
         */
        public CanvasThread(SurfaceHolder surfaceHolder, Context context, Handler handler) 
        {
            Log.w("CANVASTHREAD", "CanvasThread CONSTRUCTOR called...");          
            mSurfaceHolder = surfaceHolder;
            mHandler = handler;
            mContext = context;
            surfaceDensity = mContext.getResources().getDisplayMetrics().density;
        }

        /**
         * Resets the current player to the first, clears floating text and hit state, and gives
         * each of the four players a fresh score and either 30000 ms or zero escapes depending on
         * the mode. The grid itself is not rebuilt here; callers run loadGameLevel first.
         */
        public void doStart(boolean newMazeFlag) 
        {
            synchronized (mSurfaceHolder) 
            {            
                mPlayer = 0;
                mHitFlag = false;
                mFloatTextArray = null;
                //RESET PER-PLAYER VALUES
                for(int i = 0;i < MAX_PLAYERS;i++) 
                {
                    mScore[i] = 0;
                    if(mPlayMode == PLAYMODE_TIME) mCountRemaining[i] = 30000;       //30 seconds
                    else mCountRemaining[i] = 0;                    //this counts thieves that got away
                }
                mWindowTimer = 1000;
                mTimeAccum = 0;  
    
                Log.w("DOSTART","call setState(RUNNING)");             
                // With several players the hand-over screen appears first; mPlayer is 0, so it
                // shows only "Player 1" and the start button. A single player starts at once, 100
                // ms after now.
                if(mNumPlayers > 1) setState(STATE_NEXTPLAYER);
                else 
                {
                    mLastTime = System.currentTimeMillis() + 100;
                    setState(STATE_RUNNING);
                }
            }
        }
        
        /**
         * Records the surface size in pixels and stretches the splash and background to exactly
         * that size, replacing the previous bitmaps; a later call scales the already scaled copies
         * again.
         */
        public void setSurfaceSize(int width, int height) 
        {
            synchronized (mSurfaceHolder) 
            {
                mCanvasWidth = width;
                mCanvasHeight = height;
                
                mSplashImage = Bitmap.createScaledBitmap(mSplashImage, width, height, true);
                mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
                // The density is read again here.
                surfaceDensity = mContext.getResources().getDisplayMetrics().density;
                Log.w("SETSURFACESIZE", "WH: "+String.valueOf(width)+","+String.valueOf(height)+" DENSITY: "+String.valueOf(surfaceDensity));
            }
        }
        
        /**
         * Only RUNNING becomes PAUSE; other modes stay as they are.
         */
        public void pause() 
        {
            synchronized (mSurfaceHolder) 
            {
                if (mMode == STATE_RUNNING) {
                    Log.w("THREAD.PAUSE","call setState(STATE_PAUSE)");
                    setState(STATE_PAUSE);                
                }
            }
        }
        
        /**
         * Resumes only from PAUSE, setting mLastTime ahead so the paused time is not counted as
         * one long frame, and clearing mHitFlag so a touch held before the pause does not block
         * hits.
         */
        public void unpause() 
        {
            synchronized (mSurfaceHolder) 
            {
                if (mMode == STATE_PAUSE) 
                {
                    Log.w("THREAD.UNPAUSE","call setState(STATE_RUNNING)");
                    mLastTime = System.currentTimeMillis() + 100;
                    clearControls(true);
                    setState(STATE_RUNNING);
                }
            }
        }
      
        //THIS FUNCTION HANDLES SAVED GAME DATA
        public synchronized void restoreState(Bundle savedState) 
        {
            // Bundle.getInt and getLong return 0 for a missing key, so an empty bundle gives
            // DIFFICULTY_EASY and a best score of 0.
            synchronized (mSurfaceHolder) 
            {
                Log.w("RESTORE STATE", "Retrieve Savedata...");
                mDifficulty = savedState.getInt(KEY_DIFFICULTY);
                mBestScore = savedState.getLong(KEY_HIGHSCORE);
            }
        }
     
        //STORES THE DIFFICULTY AND THE HIGHSCORE
        public Bundle saveState(Bundle map) 
        {
            // A null map is returned as null without saving anything.
            synchronized (mSurfaceHolder) 
            {
                if (map != null) 
                {
                    Log.w("SAVE STATE", "Saving Savedata...");
                    map.putInt(KEY_DIFFICULTY, mDifficulty);
                    map.putLong(KEY_HIGHSCORE, mBestScore);
                }
                return map;
            }
        }
        
        public void setRunning(boolean b) //Sets the current surface running status (running or shutdown)
        {  
            mRun = b;  
        }  
       
        /**
         * Each frame holds the surface-holder lock across updating and drawing, so callers that
         * take the same lock never see a half-updated frame; the canvas is posted in finally so an
         * exception does not leave the surface locked. The loop ends after setRunning(false) once
         * the current frame finishes.
         */
        @Override
        public void run() 
        {
            while (mRun) 
            {
                Canvas canvas = null;
                try 
                {
                    canvas = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) 
                    {
                    	//ORDER OF PROCESSING UPDATES
                        updateSystem();
                        processTouchEvents(); //NOTE: ATTEMPTS TO RESOLVE TOUCH EVENTS EARLIER         
                        if(mMode == STATE_RUNNING) 
                        {
                            // Only gameplay moves; the menu, results, hand-over and pause screens
                            // still process touches and redraw every frame.
                            updatePhysics(); //CALCULATE PHYSICS VARIABLES
                        } 
                        doDraw(canvas);
                    }
                } 
                finally 
                {
                    //DO THIS IN A FINALLY SO THAT IF AN EXCEPTION IS THROWN DURING THE ABOVE, WE DON'T LEAVE THE SURFACE LOCKED
                    if (canvas != null) mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        public void setDifficulty(int difficulty) 
        {
            synchronized (mSurfaceHolder) 
            {
                mDifficulty = difficulty;
            }
        }
        
        /**
         * Takes the lock and then calls the two-argument form, which takes it again; Java monitors
         * are reentrant, so this does not block.
         */
        public void setState(int mode) 
        {
        	Log.w("SETSTATE","State: " + String.valueOf(mode));
            synchronized (mSurfaceHolder) 
            {
                setState(mode, null);
            }
        }
        
        /**
         * The message is only logged; mode changes are carried out by the code that reads mMode.
         */
        public void setState(int mode, CharSequence message) 
        {
        	Log.w("SETSTATE","State: " + String.valueOf(mode) + " MSG: " + message);
            synchronized (mSurfaceHolder) 
            {
                mMode = mode;
            }
        }        
    
        /**
         * Runs the queued touches on the calling thread, inside the same lock the render loop
         * holds, so they cannot interleave with a frame.
         */
        public void doTouchUpEvent()
        {
            // Touches still queued belong to this press, so they are handled before the flag is
            // cleared.
            synchronized (mSurfaceHolder) 
            {
                processTouchEvents();
                clearControls(true);
            }
        }
        
        /**
         * Only queues the position; the render loop or doTouchUpEvent resolves it against the
         * buttons as they stood at the last drawn frame.
         */
        public void doTouchEvent(float tX,float tY)
        {  
            synchronized (mSurfaceHolder) 
            {
                mTouchEventArray.add(new TouchEvent(tX, tY));
            }
        }
        
        /**
         * Callers must hold the surface-holder lock, as both callers here do. Events are handled
         * oldest first and removed after handling, including ones whose handler returned early.
         */
        public void processTouchEvents()
        {
            if(mTouchEventArray != null)
            {                	
                while(mTouchEventArray.size() > 0) //process every queued event
                {                    
                	TouchEvent tEvent = mTouchEventArray.get(0);                     	
                    processTouchEvent(tEvent.tX, tEvent.tY);  
                    // TouchEvent does not override equals, so this removes the exact object just
                    // processed, which is the first element.
                    mTouchEventArray.remove(tEvent);
                }  
            } 
        }
         
        /**
         * Handles a single pixel position according to mMode. On the menu, results and hand-over
         * screens the first button hit in mButtonArray decides and the method returns; during play
         * every thief rectangle under the touch is tried until a hit sets mHitFlag.
         */
        public void processTouchEvent(float tX, float tY)
        {          
            GameButton testButton ;
            
            String text; //STATUS TEXT SENT TO THE TEXTVIEW
            
            if(mMode == STATE_READY)  //MENU SCREEN
            {
                // Menu buttons are ignored while mButtonDelay is above zero, which can happen
                // right after the results screen returns here.
                if(mButtonDelay == 0) 
                {
                	testButton = mButtonArray; //SETS THE POINTER TO THE TOP OF THE LINKED LIST
                	while(testButton != null) 
                	{ 
                		if(testButton.isHit(tX, tY)) 
                        {
                		   switch(testButton.v) 
                           {                        
                            // Starts a game with the selected difficulty: the grid is built for it
                            // before doStart resets the scores, and the menu's player count and
                            // mode are used as they stand.
                            case BUTTON_PLAY:                            	
                                mPlayLevel = 0;
                                mHighDisplayFlag = false;
                                mThiefStreak = 0;
                                clearControls(true);
                                loadGameLevel(mPlayLevel);                                      
                                doStart(true);
                            	return;
                            case BUTTON_HARD:
                                mDifficulty = DIFFICULTY_HARD;
                                return;
                            case BUTTON_EASY:
                                mDifficulty = DIFFICULTY_EASY;
                                return;
                            case BUTTON_INSANE: 
                                mDifficulty = DIFFICULTY_INSANE;
                                return;
                            case BUTTON_NORMAL: 
                                mDifficulty = DIFFICULTY_MEDIUM;
                                return;
                            case BUTTON_PLAYER1: 
                                mNumPlayers = 1;
                                return;
                            case BUTTON_PLAYER2: 
                                mNumPlayers = 2;
                                return;
                            case BUTTON_PLAYER3: 
                                mNumPlayers = 3;
                                return;
                            case BUTTON_PLAYER4: 
                                mNumPlayers = 4;  
                                return;
                            // Besides changing the mode, sends the mode's description to the
                            // Handler, which shows it in the status TextView.
                            case BUTTON_MODE_TIME: 
                                mPlayMode = PLAYMODE_TIME;
                                text = String.valueOf(getResources().getText(R.string.splash_intro_time));                           		 
                                Message msg = mHandler.obtainMessage();
                                Bundle b = new Bundle();            
                                b.putString("text", text); //adds a string to the bundle with the key "text"
                                b.putInt("viz", View.VISIBLE);     	
                                msg.setData(b); //replaces the bundle in the message object with data
                                mHandler.sendMessage(msg);
                                return;
                            case BUTTON_MODE_COUNT: 
                                mPlayMode = PLAYMODE_COUNT;
                                text = String.valueOf(getResources().getText(R.string.splash_intro_count));                           		 
                                msg = mHandler.obtainMessage();
                                b = new Bundle();            
                                b.putString("text", text); //adds a string to the bundle with the key "text"
                                b.putInt("viz", View.VISIBLE);     	
                                msg.setData(b); //replaces the bundle in the message object with data
                                mHandler.sendMessage(msg);
                                return;    
                                
                            default:
                            	break;
                           }                        
                        } 
                        testButton = testButton.nextButton;
                    } 
                }
            }
            else if(mMode == STATE_WIN) 
            {            	           	
                if(mButtonDelay == 0) 
                {
                	testButton = mButtonArray; //SETS THE POINTER TO THE TOP OF THE LINKED LIST
                    while(testButton != null) 
                    { 
                        if(testButton.isHit(tX, tY)) 
                        {                    	
                            switch(testButton.v) 
                            {
                                // On the results screen, BUTTON_NEXT is the replay button and
                                // starts a new game with the same difficulty, player count and
                                // mode.
                                case BUTTON_NEXT:
                                    mPlayLevel = 0;
                                    mHighDisplayFlag = false;
                                    mThiefStreak = 0;
                                    clearControls(true);
                                    loadGameLevel(mPlayLevel);
                                    doStart(true);
                                	return;
                                // Returns to the menu; scores stay in mScore until the next
                                // doStart.
                                case BUTTON_MENU:
                                    setState(STATE_READY);
                            		return;
                                default:
                                	break;
                            }  
                        } 
                        testButton = testButton.nextButton; 
                    }
                }
            }
            else if(mMode == STATE_NEXTPLAYER) 
            {
                if(mButtonDelay == 0) 
                { 
                	testButton = mButtonArray;
                     while(testButton != null) 
                     { 
                         if(testButton.isHit(tX, tY)) 
                         {
                             switch(testButton.v) 
                             {
                                 // Resumes play for the player chosen by nextPlayer on the
                                 // existing grid, whose windows nextPlayer already emptied;
                                 // mLastTime is set ahead so the hand-over time is not counted.
                                 case BUTTON_NEXT:
                                     mHighDisplayFlag = false;
                                     mThiefStreak = 0;
                                     clearControls(true);
                                     mLastTime = System.currentTimeMillis() + 100;
                                     setState(STATE_RUNNING);
                                     return;   //FORCE EXIT CALLBACK LOOP
                                 default:
                                	 break;
                             }  
                         } 
                         testButton = testButton.nextButton; 
                     }
                  }
            }
            //NOTE THIS METHOD IS USED DURING GAME RUNNING
            //IF YOU TOUCH A THIEF WINDOW BUTTON, IT WILL PERFORM CHECKHIT
            else 
            {
            	// Because doDraw pushes each thief's rectangle in front, the thief drawn last,
            	// which is on top, is tested first when thieves overlap.
            	testButton = mButtonArray;
                while(testButton != null) 
                { 
                    if(testButton.isHit(tX, tY) && (testButton.v & BUTTON_BIT_THIEF) != 0) 
                    {
                        if(!mHitFlag)
                        {
                            ThiefWindow testWindow = mWindowArray;
                            while(testWindow != null) 
                            {
                                // Recovers the window index from the low 16 bits and finds that
                                // window in the list.
                                if((testButton.v & 0xFFFF) == testWindow.index) testWindow.checkHit();
                                testWindow = testWindow.nextWindow;
                            }
                        }
                    }
                    testButton = testButton.nextButton;
                }
            }
        }
        
        //KEY EVENTS ARE NOT HANDLED
        boolean doKeyDown(int keyCode, KeyEvent msg) {
            // Both key handlers take the lock and report the key as unhandled.
            boolean handled = false;
            synchronized (mSurfaceHolder) {
            }
            return handled;
        }
     
        boolean doKeyUp(int keyCode, KeyEvent msg) {
            boolean handled = false;
            synchronized (mSurfaceHolder) {   
            }
            return handled;
        }

        /**
         * With clearFlag true, re-arms hitting by clearing mHitFlag; with false, nothing changes.
         */
        private void clearControls(boolean clearFlag) {
            if (clearFlag) {
                mHitFlag = false;
            }        
        }
        
        /**
         * Draws the screen for mMode and, in every branch, rebuilds mButtonArray to match what is
         * on screen. Layout is in normal units converted with screenPos, while button sizes come
         * from the drawables' intrinsic pixel sizes.
         */
        private void doDraw(Canvas canvas) 
        {
            int pX, pY, tX, tY, tw, th;
            // Sections below switch the small paint to other colors, so it is returned to white
            // with a white shadow at the start of each frame.
            mTextPaintSmall.setColor(Color.WHITE);            
            mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);
            if(mMode == STATE_READY) 
            {
            	mButtonArray = null;
                canvas.drawBitmap(mSplashImage, 0, 0, null);
                // Menu positions are fixed normal units, independent of the canvas size, while the
                // splash behind them is stretched to the canvas.
                pX = 127;pY = 369;
                mButtonArray = new GameButton(BUTTON_PLAY, screenPos(pX), screenPos(pY), button_Play.getIntrinsicWidth(), button_Play.getIntrinsicHeight(), mButtonArray);  
                button_Play.setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Play.getIntrinsicWidth(), screenPos(pY) + button_Play.getIntrinsicHeight());
                button_Play.draw(canvas);                                
                String mText = String.valueOf(getResources().getText(R.string.option_play));
                tw = (int)normalSize(mTextPaintMenu.measureText(mText));
                // Centers the label at 66 percent of the button width: a 150-pixel button at
                // density 1.5 gives (int)99 pixels, 66 units, so the text starts at 66 + 127 minus
                // half its width.
                tX = normalSize((int)(button_Play.getIntrinsicWidth() * 0.66)) + pX - tw / 2;
                tY = pY + normalSize((int)(button_Play.getIntrinsicHeight() * 0.6));
                canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaintMenu);               
                 
                // Difficulty rows start at 135 units and player rows at 253, each row 26 units
                // below the previous one.
                int optionSpacing = 26;  //THIS IS EACH SUCCESSIVE DISTANCE OF OPTIONS 
                pX = 206;
                int highLight;            
                
                //DIFFICULTY OPTIONS
                for(int i=0;i<4;i++)  
                {   
                    pY=(i*optionSpacing)+135;   
                    highLight = (i==mDifficulty)?1:0;                
                    // The button value encodes the row, so BUTTON_EASY + 2 selects DIFFICULTY_HARD
                    // in processTouchEvent; the selected row uses the highlighted image.
                    mButtonArray = new GameButton(BUTTON_EASY+i, screenPos(pX), screenPos(pY), button_Op[highLight].getIntrinsicWidth(), button_Op[highLight].getIntrinsicHeight(),mButtonArray);
                    button_Op[highLight].setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Op[highLight].getIntrinsicWidth(), screenPos(pY) + button_Op[highLight].getIntrinsicHeight());
                    button_Op[highLight].draw(canvas);
                    mText="";
                    switch(i) 
                    {
                        case DIFFICULTY_EASY: 
                            mText=String.valueOf(getResources().getText(R.string.menu_easy));
                            break;
                        case DIFFICULTY_MEDIUM: 
                            mText=String.valueOf(getResources().getText(R.string.menu_medium));
                            break;
                        case DIFFICULTY_HARD: 
                            mText=String.valueOf(getResources().getText(R.string.menu_hard));
                            break;
                        case DIFFICULTY_INSANE: 
                            mText=String.valueOf(getResources().getText(R.string.menu_insane));
                            break;
                        default:
                       	 	break;                    
                    }                     
                    tw=(int)normalSize(mTextPaintMenu.measureText(mText));
                    tX=normalSize(button_Op[highLight].getIntrinsicWidth() / 2) + pX - tw / 2;
                    tY=pY + 19;
                    canvas.drawText(mText, screenPos(tX),screenPos(tY), mTextPaintMenu);
                }
                
                //PLAYER COUNT OPTIONS
                pX = 206;
                for(int i = 0;i < 4;i++) 
                {
                    pY = i * optionSpacing + 253;
                    // mNumPlayers runs from 1 to 4, so row i is highlighted when it equals
                    // mNumPlayers - 1.
                    highLight = (i==mNumPlayers - 1)?1:0;       
                    mButtonArray = new GameButton(BUTTON_PLAYER1 + i, screenPos(pX), screenPos(pY), button_Op[highLight].getIntrinsicWidth(), button_Op[highLight].getIntrinsicHeight(),mButtonArray);
                    button_Op[highLight].setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Op[highLight].getIntrinsicWidth(), screenPos(pY) + button_Op[highLight].getIntrinsicHeight());
                    button_Op[highLight].draw(canvas);
                    mText = String.valueOf(i + 1) + " " + String.valueOf(getResources().getText(R.string.message_player));
                    tw = (int)normalSize(mTextPaintMenu.measureText(mText));
                    tX = normalSize(button_Op[highLight].getIntrinsicWidth() / 2) + pX - tw / 2;
                    tY = pY + 19;
                    canvas.drawText(mText, screenPos(tX),screenPos(tY), mTextPaintMenu);
                }                       
                pX = 76;  
                pY = 377;
                // The count-mode button sits at x 76 and the time-mode button at x 10; each shows
                // its pressed image when its mode is selected.
                highLight = (mPlayMode==PLAYMODE_COUNT)?1:0;
                mButtonArray=new GameButton(BUTTON_MODE_COUNT, screenPos(pX), screenPos(pY), button_Mode[0][highLight].getIntrinsicWidth(), button_Mode[0][highLight].getIntrinsicHeight(),mButtonArray);
                button_Mode[0][highLight].setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Mode[0][highLight].getIntrinsicWidth(), screenPos(pY) + button_Mode[0][highLight].getIntrinsicHeight());
                button_Mode[0][highLight].draw(canvas);
                pX = 10;  
                pY = 377;
                highLight = (mPlayMode==PLAYMODE_TIME)?1:0;
                mButtonArray=new GameButton(BUTTON_MODE_TIME, screenPos(pX), screenPos(pY), button_Mode[1][highLight].getIntrinsicWidth(), button_Mode[1][highLight].getIntrinsicHeight(),mButtonArray);
                button_Mode[1][highLight].setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Mode[1][highLight].getIntrinsicWidth(), screenPos(pY) + button_Mode[1][highLight].getIntrinsicHeight());
                button_Mode[1][highLight].draw(canvas);                
            }           
            else 
            {
                //DRAW THE GROUND
                canvas.drawBitmap(mBackgroundImage, 0, 0, null);               
                // The street is centered horizontally at groundScale size.
                tX = mCanvasWidth / 2 - (int)(mStreetImage.getWidth() / 2.0 * groundScale);
                // Chosen so the row 60 units above the bottom of the street image lands 60 units
                // above the canvas bottom at any scale, matching groundY. At scale 0.8 with a
                // 300-pixel image at density 1, tY is height - 252, and image row 240 maps to
                // height - 252 + 192 = height - 60.
                tY = mCanvasHeight - screenPos(60) - (int)((mStreetImage.getHeight() - screenPos(60)) * groundScale);
                mat.reset();
                mat.preScale((float)groundScale, (float)groundScale);
                mat.postTranslate(tX, tY);
                canvas.drawBitmap(mStreetImage, mat, null);
                if(mMode == STATE_WIN) //GAME OVER STATE
                {                   
                	mButtonArray = null;
                	mTextPaintSmall.setColor(0xFFFFA028);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF806000);
                    String mText = String.valueOf(getResources().getText(R.string.message_gameover));
                    tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                    pX = normalSize(mCanvasWidth / 2) - tw / 2;
                    pY = 30;
                    canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaintSmall); 
                    mTextPaintSmall.setColor(Color.WHITE);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE); 
                    if(mNumPlayers>1) 
                    {  
                        //FOR A 2 OR MORE PLAYERS GAME, GAME ENDS WITH:  "<player> WINS" or "TIE GAME"
                        int winner=0,tieWinner=-1;
                        boolean tieFlag=false;
                        for(int i=1;i<mNumPlayers;i++) {
                            if(mScore[i]>mScore[winner]) {winner=i;} 
                            else if(mScore[i]==mScore[winner]){tieWinner=i;}
                        }
                        if(tieWinner!=-1&&mScore[tieWinner]==mScore[winner]) tieFlag=true;
                        if(tieFlag)
                        {
                            mText=String.valueOf(getResources().getText(R.string.message_tie));
                        } 
                        else 
                        {
                            mText=String.valueOf(getResources().getText(R.string.message_player))+" "+String.valueOf(winner+1)+" "+String.valueOf(getResources().getText(R.string.message_wins));
                        }
                    } 
                    else if(mPlayMode == PLAYMODE_TIME)    
                    { 
                    	//IF A 1 PLAYER GAME ENDS WITH THOSE MESSAGES
                        mText = String.valueOf(getResources().getText(R.string.message_losetimeup));
                    } 
                    else 
                    { 
                        mText = String.valueOf(getResources().getText(R.string.message_losegotaway));
                    }
                    tw = (int)normalSize(mTextPaint.measureText(mText));
                    pX = normalSize(mCanvasWidth / 2) - tw / 2;
                    pY = 60;
                    canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaint);                   
                    //DRAW THE SCORE TABLE
                    mTextPaintSmall.setColor(0xFF40B8FF);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF005080);
                    pX = 40;
                    pY = 90;
                    mText = String.valueOf(getResources().getText(R.string.message_player));
                    canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaintSmall);                   
                    mText = String.valueOf(getResources().getText(R.string.message_score));
                    tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                    tX = normalSize(mCanvasWidth) - 40 - tw;
                    canvas.drawText(mText, screenPos(tX), screenPos(pY), mTextPaintSmall);                   
                    mTextPaintSmall.setColor(Color.WHITE);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);             
                    // Runs every frame of the results screen; using >= means later players who
                    // equal the best replace earlier ones, so scores 600, 600 against a best of
                    // 500 raise the best to 600 and mark player 2. Once set, mHighDisplayFlag
                    // stays true until a new game starts.
                    int bestPlayer = 0;
                    for(int i = 0;i < mNumPlayers;i++) 
                    {
                        if(mScore[i] >= mBestScore) 
                        {
                            mBestScore = mScore[i];
                            bestPlayer = i;
                            mHighDisplayFlag = true;
                        } 
                    }                                 
                    // Player rows start at 120 units and are 20 apart; the best-score line follows
                    // after an extra 20-unit gap.
                    pY = 120;
                    for(int i = 0;i < mNumPlayers;i++) 
                    {
                        mText = String.valueOf(i + 1);
                        canvas.drawText(mText,screenPos(pX), screenPos(pY), mTextPaintSmall); 
                        tw = (int)normalSize(mTextPaintSmall.measureText(mText)); //width of the player number
                        if(mHighDisplayFlag && i == bestPlayer)
                        { 
                            mTextPaintSmall.setColor(0xFFFFA028);  
                            mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF806000);                          
                            mText = String.valueOf(getResources().getText(R.string.message_highscore));
                            canvas.drawText(mText, screenPos(pX + tw + 10), screenPos(pY), mTextPaintSmall); 
                        }
                        mTextPaintSmall.setColor(Color.WHITE);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);                                                     
                        mText = String.valueOf(mScore[i]);
                        tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                        tX = normalSize(mCanvasWidth) - 40 - tw;
                        canvas.drawText(mText, screenPos(tX), screenPos(pY), mTextPaintSmall);
                        pY += 20;
                    }
                    pY += 20;  
                   
                    mTextPaintSmall.setColor(0xFFFFA028);  
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF806000);
                    mText = String.valueOf(getResources().getText(R.string.message_bestscore));
                    pX = 40;
                    canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaintSmall);
                    
                    mTextPaintSmall.setColor(Color.WHITE);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);                    
                    mText = String.valueOf(mBestScore);
                    tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                    tX = normalSize(mCanvasWidth) - 40 - tw;
                    canvas.drawText(mText, screenPos(tX), screenPos(pY), mTextPaintSmall);               
                    //DRAW PLAYAGAIN/RETURN BUTTONS
                    pY += 30;
                    tw = normalSize(button_Replay.getIntrinsicWidth());
                    th = normalSize(button_Replay.getIntrinsicHeight());
                    pX = normalSize(mCanvasWidth / 2) + 10;
                    // The replay button sits 10 units right of center and the menu button 10 units
                    // left of it, both on the row below the best score.
                    mButtonArray = new GameButton(BUTTON_NEXT, screenPos(pX), screenPos(pY), button_Replay.getIntrinsicWidth(), button_Replay.getIntrinsicHeight(), mButtonArray);
                    button_Replay.setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Replay.getIntrinsicWidth(), screenPos(pY) + button_Replay.getIntrinsicHeight());
                    button_Replay.draw(canvas);
                    mText = String.valueOf(getResources().getText(R.string.option_play));
                    tw = (int)normalSize(mTextPaintMenu.measureText(mText));
                    tX = normalSize((int)(button_Replay.getIntrinsicWidth() * 0.5)) + pX - tw / 2;
                    tY = pY + normalSize((int)(button_Replay.getIntrinsicHeight() * 0.6));
                    canvas.drawText(mText, screenPos(tX),screenPos(tY), mTextPaintMenu);
                    tw = normalSize(button_Menu.getIntrinsicWidth());
                    th = normalSize(button_Menu.getIntrinsicHeight());   
                    pX = normalSize(mCanvasWidth / 2) - 10 - tw;
                    mButtonArray = new GameButton(BUTTON_MENU, screenPos(pX), screenPos(pY), button_Menu.getIntrinsicWidth(), button_Menu.getIntrinsicHeight(), mButtonArray);
                    button_Menu.setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Menu.getIntrinsicWidth(), screenPos(pY) + button_Menu.getIntrinsicHeight());
                    button_Menu.draw(canvas);
                    mText = String.valueOf(getResources().getText(R.string.option_menu));
                    tw = (int)normalSize(mTextPaintMenu.measureText(mText));
                    tX = normalSize((int)(button_Replay.getIntrinsicWidth() * 0.5)) + pX - tw / 2;
                    tY = pY + normalSize((int)(button_Replay.getIntrinsicHeight() * 0.6));
                    canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaintMenu);
                } 
                else if(mMode == STATE_NEXTPLAYER)  //NEXT PLAYER STATE
                {
                    mButtonArray = null;
                    // mPlayer was already advanced by nextPlayer, so its value is the finished
                    // player's 1-based number: with mPlayer 1, the screen shows player 1's
                    // game-over line above "Player 2".
                    if(mPlayer > 0) 
                    {            	
                        mTextPaintSmall.setColor(0xFFFFA028);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF806000);
                        String mText = String.valueOf(getResources().getText(R.string.message_player)) + " " + String.valueOf(mPlayer) + " " + String.valueOf(getResources().getText(R.string.message_gameover));
                        tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                        pX = normalSize(mCanvasWidth / 2) - tw / 2;
                        pY = 30;
                        canvas.drawText(mText, screenPos(pX),screenPos(pY), mTextPaintSmall);
                        mTextPaintSmall.setColor(Color.WHITE);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);
                        if(mPlayMode == PLAYMODE_TIME) mText = String.valueOf(getResources().getText(R.string.message_losetimeup));
                        else mText = String.valueOf(getResources().getText(R.string.message_losegotaway));
                        tw = (int)normalSize(mTextPaint.measureText(mText));
                        pX = normalSize(mCanvasWidth / 2) - tw / 2;
                        pY = 60;
                        canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaint);
                    }
                    String mText = String.valueOf(getResources().getText(R.string.message_player)) + " " + String.valueOf(mPlayer + 1);
                    tw = (int)normalSize(mTextPaint.measureText(mText));
                    pX = normalSize(mCanvasWidth / 2) - tw / 2;
                    pY = 160;
                    canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaint);
                    mText = String.valueOf(getResources().getText(R.string.message_getready));
                    tw = (int)normalSize(mTextPaint.measureText(mText));
                    pX = normalSize(mCanvasWidth / 2) - tw / 2;
                    pY = 190;
                    canvas.drawText(mText, screenPos(pX),screenPos(pY), mTextPaint);
                    pY = 250;
                    tw = normalSize(button_Replay.getIntrinsicWidth());
                    th = normalSize(button_Replay.getIntrinsicHeight());
                    pX = normalSize(mCanvasWidth / 2) + 10;
                    mButtonArray = new GameButton(BUTTON_NEXT, screenPos(pX), screenPos(pY), button_Replay.getIntrinsicWidth(), button_Replay.getIntrinsicHeight(),mButtonArray);                       
                    button_Replay.setBounds(screenPos(pX), screenPos(pY), screenPos(pX) + button_Replay.getIntrinsicWidth(), screenPos(pY) + button_Replay.getIntrinsicHeight());
                    button_Replay.draw(canvas);
                    mText = String.valueOf(getResources().getText(R.string.option_play));
                    tw = (int)normalSize(mTextPaintMenu.measureText(mText));
                    tX = normalSize((int)(button_Replay.getIntrinsicWidth() * 0.5)) + pX - tw / 2;
                    tY = pY + normalSize((int)(button_Replay.getIntrinsicHeight() * 0.6));
                    canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaintMenu);                                              	           	
                }         
                else 
                {    
                	//NORMAL GAME DRAWING ROUTINE                	
                	mButtonArray = null;
                    // Draws each window, then its thief, from the head of the list; thieves drawn
                    // later appear on top, and their rectangles end up first in mButtonArray.
                    ThiefWindow testWindow = mWindowArray;
                    while(testWindow != null) 
                    {
                        tX = (int)testWindow.x;
                        tY = (int)testWindow.y;
                        mat.reset();
                        mat.preScale((float)testWindow.scale, (float)testWindow.scale);
                        mat.postTranslate(screenPos(tX), screenPos(tY));
                        canvas.drawBitmap(mWindowImage,mat,null);  
                        //THIEF POSITION DEPENDS ON ITS STATE
                        switch(testWindow.action) 
                        {
                            case ACTION_EMPTY:
                                break;
                            // Standing, stepping and stand-hit thieves are pinned inside their
                            // window each frame using the frame offsets at window scale; jumping
                            // and running thieves keep the position the physics gives them, which
                            // starts from the last pinned position.
                            case ACTION_STAND:                                                                    
                            case ACTION_STEP:
                            case ACTION_STAND_HIT:
                                if(testWindow.flip) 
                                {
                                    testWindow.tX = tX + thiefOffsetX[testWindow.frame] * testWindow.scale;
                                    testWindow.tY=tY+thiefOffsetY[testWindow.frame]*testWindow.scale;
                                } 
                                else 
                                {
                                    testWindow.tX = tX + thiefOffsetX[testWindow.frame] * testWindow.scale;
                                    testWindow.tY = tY + thiefOffsetY[testWindow.frame]*testWindow.scale;
                                }                     
                                break;                            
                            case ACTION_JUMP:                                    
                            case ACTION_TUMBLE:                                   
                                break;                        
                            case ACTION_RUN:
                            case ACTION_FALL_HIT:
                            case ACTION_RUN_HIT:                     
                                break;
                            default:
                            	break;
                        }
                        if(testWindow.action != ACTION_EMPTY) {   
                            double xScale;
                            if(testWindow.flip) 
                            {
                                // A flipped thief is drawn mirrored by a negative x scale, so the
                                // anchor moves to the right edge, one frame width in normal units
                                // to the right of tX, less 8.
                                pX = (int)testWindow.tX + normalSize(mThiefImage[testWindow.frame].getWidth()) - 8;
                                pY = (int)testWindow.tY;
                                xScale = -testWindow.scale;
                            } 
                            else 
                            {
                                pX = (int)testWindow.tX;
                                pY = (int)testWindow.tY;
                                xScale = testWindow.scale;
                            }                
                            mat.reset();           
                            // A tumbling thief rotates about the middle of its frame in pixels;
                            // the x pivot is negative when flipped because the mirror scale
                            // applies first.
                            if(testWindow.action == ACTION_TUMBLE) 
                            {
                                int frameWidth = mThiefImage[testWindow.frame].getWidth();
                                int frameHeight = mThiefImage[testWindow.frame].getHeight();
                                if(testWindow.flip) mat.preRotate((float)testWindow.angle, -(frameWidth/2), frameHeight/2);
                                else mat.preRotate((float)testWindow.angle, frameWidth/2, frameHeight/2); 
                            }
                            // The matrix applies to a point as scale (mirrored when flipped)
                            // first, then the rotation, then the move to the pixel anchor.
                            mat.preScale((float)xScale, (float)testWindow.scale);
                            mat.postTranslate(screenPos(pX), screenPos(pY));                           
                            canvas.drawBitmap(mThiefImage[testWindow.frame], mat, null);
                            // For a flipped thief pX is the right edge, because the negative x
                            // scale draws leftward from it. The hit area therefore starts one
                            // scaled bitmap width to the left.
                            if(testWindow.flip) testWindow.ThiefButton(screenPos(pX) - (int)(mThiefImage[testWindow.frame].getWidth() * testWindow.scale), screenPos(pY));
                            else testWindow.ThiefButton(screenPos(pX), screenPos(pY));
                        }
                        testWindow = testWindow.nextWindow;
                    }
                    // Floating text uses the small paint as left white by the block above, and
                    // only active messages are drawn.
                    FloatText floatText = mFloatTextArray; //DRAW THE FLOATING TEXT MESSAGES
                    while(floatText != null) 
                    {
                        if(floatText.state == FLOATTEXT_ACTIVE) //if it's state is 1, draw it
                        {
                            pX = (int)floatText.x;                                
                            pY = (int)floatText.y;
                            canvas.drawText(floatText.msg, screenPos(pX),screenPos(pY), mTextPaintSmall);
                        }
                        floatText = floatText.nextText;
                    }
                    //ALL SCORE TEXT DRAWING
                    //DRAW THE TIME REMAINING
                    if(mPlayMode == PLAYMODE_TIME) 
                    {
                        mTextPaintSmall.setColor(0xFF40B8FF);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF005080);
                        pX = 10;
                        pY = 12;
                        // Rounds the shown seconds up: 29999 ms shows 30 and 500 ms shows 1. At
                        // the very start, 30000 ms would show 31, so the value is capped at 30.
                        int timeRemain = (int)(mCountRemaining[mPlayer] / 1000) + 1;  //+1 is so the count doesn't say "0" for so long
                        if(timeRemain > 30) timeRemain = 30;
                        String mText = String.valueOf(getResources().getText(R.string.message_time));
                        tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                        canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaintSmall);
                        mTextPaintSmall.setColor(Color.WHITE);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);
                        mText = String.valueOf(timeRemain);
                        canvas.drawText(mText, screenPos(tw + 20), screenPos(pY), mTextPaintSmall);                
                    } 
                    else //DRAW THE THIEFCOUNT
                    { 
                        pX = 10;
                        pY = 4;
                        // Three icons, one lit per escaped thief; a COUNT turn ends at 3, so all
                        // three are lit at most for the last frame.
                        for(int i = 0;i < 3;i++) 
                        {
                        	int iconIndex = (i < mCountRemaining[mPlayer])?1:0;
                        	canvas.drawBitmap(mThiefIcon[iconIndex], screenPos(pX), screenPos(pY), null);
                            pX += normalSize(mThiefIcon[0].getWidth()) + 2;
                        }
                    }
                    //DRAW THE PLAYER NUMBER
                    if(mNumPlayers > 1) 
                    {
                        mTextPaintSmall.setColor(0xFFFFA028);
                        mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF806000);
                        String mText=String.valueOf(getResources().getText(R.string.message_player)) + " " + String.valueOf(mPlayer + 1);
                        tw = (int)normalSize(mTextPaintSmall.measureText(mText));
                        // The player label sits at a third of the width, the score label at two
                        // thirds, and the score itself is right-aligned 10 units from the edge.
                        pX = normalSize((int)(mCanvasWidth * 0.33));
                        pY = 14;
                        canvas.drawText(mText, screenPos(pX), screenPos(pY), mTextPaintSmall);
                    }
                    //DRAW THE SCORE
                    mTextPaintSmall.setColor(Color.WHITE);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, Color.WHITE);
                    String mText=String.valueOf(mScore[mPlayer]);
                    tw=(int)normalSize(mTextPaintSmall.measureText(mText));
                    pX=normalSize(mCanvasWidth)-10-tw; //RIGHT
                    pY=14;
                    canvas.drawText(mText, screenPos(pX),screenPos(pY), mTextPaintSmall);
                    //DRAW THE SCORE LABEL
                    mTextPaintSmall.setColor(0xFF40B8FF);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xFF005080);
                    mText=String.valueOf(getResources().getText(R.string.message_score));
                    tw=(int)normalSize(mTextPaintSmall.measureText(mText));
                    pX=normalSize((int)(mCanvasWidth * 0.66));
                    pY=14;
                    canvas.drawText(mText, screenPos(pX),screenPos(pY),mTextPaintSmall);
                    mTextPaintSmall.setColor(Color.WHITE);
                    mTextPaintSmall.setShadowLayer(2.0f, 0, 0,Color.WHITE);
                }
            }
        }
      
        /**
         * Runs every frame in any mode. While mLastTime is still ahead of the clock it reports a
         * zero-length frame; otherwise it counts the music delay down, measures the frame and
         * counts mButtonDelay down to 0.
         */
        private void updateSystem()    
        {
            mSystemTime = System.currentTimeMillis();         
            if(mLastTime > mSystemTime) 
            {
                mFrameMS = 0;
                mFrameTime = 0.0;
            }
            else 
            {                 
                //UPDATE THE MUSIC LOOPING IF APPLICABLE          
                if(!mMusicLoopFlag) 
                {                       
                    // Uses the previous frame's length, because mFrameMS is updated only below.
                    if(mMusicWait > mFrameMS) mMusicWait -= mFrameMS;                        
                    else 
                    {            
                        // Differs from the one-shot calls in nextPlayer only in the fifth
                        // argument, -1 here against 0 there.
                        mMusicLoopID = mSoundManager.playSound(SOUND_MUSIC, 1.0f, 0.0f, 1.0f, -1, 1);
                        // A result of 0 or less leaves the flag clear, so the countdown check runs
                        // again on the next frame.
                        if(mMusicLoopID > 0) 
                        {
                            mMusicLoopFlag = true; 
                            mMusicWait = 500;
                        } 
                    }
                }
                //THESE UPDATE THE FRAME TIMING:
                mFrameMS = mSystemTime - mLastTime;    
                // With mLastTime at 1000 and the clock at 1016, mFrameMS is 16 and mFrameTime
                // 0.016 seconds.
                mFrameTime = mFrameMS / 1000.0;
                mLastTime = mSystemTime;                
                // Never drops below 0, so the menu checks compare against exactly zero.
                if(mButtonDelay > mFrameMS) mButtonDelay -= mFrameMS;
                else mButtonDelay = 0;
            }
        }        
        
        /**
         * Ends the current player's turn. With players left it plays the hand-over sound, shows
         * NEXTPLAYER, empties every window and resets the thief and time counters for the new
         * turn; otherwise it plays the game-over sound and shows the results.
         */
        private void nextPlayer() 
        {
            mPlayer++;
            // Set in both branches, so a touch still in progress cannot press the next screen's
            // button during the first second.
            mButtonDelay = 1000;
            if(mPlayer < mNumPlayers) 
            {             	
                mSoundManager.playSound(SOUND_NEXTPLAYER, 1.0f, 0.0f, 1.0f, 0, 1);  
                setState(STATE_NEXTPLAYER); 
                ThiefWindow testWindow = mWindowArray;
                while(testWindow != null) 
                {
                    testWindow.action = ACTION_EMPTY;
                    testWindow.WindowWait(4);
                    testWindow.angle = 0;
                    testWindow = testWindow.nextWindow;
                }
                mFloatTextArray = null;
                mWindowTimer = 1000;
                mTimeAccum = 0;
            } 
            else 
            {
                mSoundManager.playSound(SOUND_GAMEOVER, 1.0f, 0.0f, 1.0f, 0, 1);  
                setState(STATE_WIN);
            }
        }
        /**
         * Draws random indexes over the whole grid until one names a window whose action is EMPTY,
         * then starts a thief there; the loop ends only when such a window exists.
         */
        private void nextThief() 
        {
            while(true) 
            {
                int windowIndex = RandomX(mapDim * mapDim); //PICK A RANDOM WINDOW UNTIL AN EMPTY ONE IS FOUND
                ThiefWindow testWindow = mWindowArray;
                while(testWindow != null) 
                {
                    if(testWindow.index == windowIndex && testWindow.action == ACTION_EMPTY) 
                    {
                        testWindow.action = ACTION_STAND;
                        testWindow.actionTimer = mAnimFrameTimer;
                        testWindow.frame = ANIM_THIEF_STAND_1;
                        // Picks the thief's side at random; true makes it run right after landing.
                        testWindow.flip = RandomX(2) > 0;
                        return;
                    }
                    testWindow = testWindow.nextWindow;
                }
            }
        }
       
        /**
         * Per running frame: ramps the wave speed, spawns thieves on the spawn timer, counts the
         * turn clock, ages floating text, advances each window's action, and checks for the end of
         * the turn last, so escapes and time from this frame are included.
         */
        private void updatePhysics() 
        {                      
            // Skips frames while mLastTime is still ahead of the clock and anything that is not
            // RUNNING.
            if(mLastTime <= mSystemTime && mMode == STATE_RUNNING) 
            {                
                mTimeAccum += mFrameMS;
                
                //THIEVES APPEAR FASTER OVER 30 SECONDS, DOWN TO START - DELTA
                mWaveSpeed = mWaveSpeedStart - (int)(mWaveSpeedDelta * (mTimeAccum / 30000.0));
                // For MEDIUM at 15 seconds, mWaveSpeed is 1000 - (int)(500 * 0.5) = 750; after 30
                // seconds it stays at 1000 - 500 = 500.
                if(mWaveSpeed < mWaveSpeedStart - mWaveSpeedDelta) mWaveSpeed = mWaveSpeedStart - mWaveSpeedDelta;
                if(mWindowTimer > mFrameMS) mWindowTimer -= mFrameMS;
                else 
                {
                    nextThief(); 
                    // With mWaveSpeed 750, the next thief comes after RandomX(375) + 375, that is
                    // 375 to 749 ms.
                    mWindowTimer = RandomX(mWaveSpeed / 2) + mWaveSpeed / 2;
                }
                if(mPlayMode == PLAYMODE_TIME) 
                {
                    // The clock may go below zero; the check at the end of this method ends the
                    // turn at zero or below.
                    mCountRemaining[mPlayer] -= mFrameMS;
                } 
                //UPDATE THE FLOATING TEXT
          
                FloatText floatText = mFloatTextArray;
                FloatText lastFloatText = null;                
                // lastFloatText advances only past nodes that stay, so several inactive nodes in a
                // row are all unlinked; the walk continues through a removed node's nextText,
                // which still points into the list.
                while(floatText != null) 
                {                    
                    if(floatText.state == FLOATTEXT_ACTIVE) 
                    {
                        floatText.update(mFrameMS); //moves the message and counts down its time
                        lastFloatText = floatText;
                    }
                    else 
                    {
                        if(lastFloatText != null) lastFloatText.nextText = floatText.nextText;
                        else mFloatTextArray = floatText.nextText;
                    }
                    floatText = floatText.nextText;
                }
                
                int countThief = 0;
                ThiefWindow testWindow = mWindowArray;
                while(testWindow != null) 
                {
                    if(testWindow.action != ACTION_EMPTY) countThief++;
                    testWindow = testWindow.nextWindow;
                }               
                //NEXT WE UPDATE WINDOWS BASED ON THEIR ACTION AND SPEEDS
                testWindow = mWindowArray;
                while(testWindow != null) 
                {                   
                    switch(testWindow.action) 
                    {
                        case ACTION_EMPTY:
                            break;
                        // Each of the three standing frames lasts mAnimFrameTimer, 150 ms, then
                        // the step frame lasts another 150 ms, so a thief can be hit as standing
                        // or stepping for about 600 ms before it jumps.
                        case ACTION_STAND:  //ACTUAL ACTIVE STANDING IMAGE                        	
                            if(testWindow.actionTimer > mFrameMS) testWindow.actionTimer -= mFrameMS;
                            else 
                            {
                                testWindow.frame++;               
                                testWindow.actionTimer = mAnimFrameTimer;
                                if(testWindow.frame > ANIM_THIEF_STAND_3) 
                                {
                                    testWindow.action = ACTION_STEP;
                                    testWindow.frame = ANIM_THIEF_STEP;
                                }
                            }
                            break;
                        case ACTION_STEP: //WHEN THE STEP TIMER RUNS OUT THE THIEF JUMPS
                            if(testWindow.actionTimer > mFrameMS) testWindow.actionTimer -= mFrameMS;
                            else 
                            {   
                                // gravAccum starts at 0.5 instead of 0 so the first jump frame
                                // already falls noticeably.
                                testWindow.action = ACTION_JUMP; 
                                testWindow.gravity = 0;  
                                testWindow.gravAccum = 0.5;  //INITIAL GRAVITY ACCUMULATOR
                                testWindow.actionTimer = 0;
                                testWindow.frame = ANIM_THIEF_JUMP;
                            }
                            break;
                        case ACTION_JUMP:
                        case ACTION_TUMBLE:                        	
                            // 82 units at full scale is the landing height; at 0.8 scale it is
                            // (int)65.6 = 65.
                            testWindow.JumpPhysics((int)(82 * groundScale), mFrameTime);
                            break;
                        case ACTION_RUN: //SETS THE CURRENT ANIMATION FRAME FOR THE RUNNER
                            // 90 units at full scale is the width a runner must pass beyond the
                            // screen edge before it counts as escaped.
                            testWindow.RunPhysics((int)(90 * groundScale), mFrameTime); //NO GRAV ACTUAL JUST SPEED
                            if(testWindow.actionTimer > mFrameMS) testWindow.actionTimer -= mFrameMS;
                            else 
                            {                                 
                                testWindow.frame++;
                                testWindow.actionTimer = mAnimFrameTimer; //PER FRAME ANIMATION DELAY
                                if(testWindow.frame > ANIM_THIEF_RUN_3) testWindow.frame = ANIM_THIEF_RUN_1;
                            }
                            break;
                        case ACTION_FALL_HIT:
                        case ACTION_RUN_HIT:
                        case ACTION_STAND_HIT:
                            // Hit thieves stay visible for mHitHoldTime, 1000 ms, before the
                            // window empties.
                            if(testWindow.actionTimer > mFrameMS) testWindow.actionTimer -= mFrameMS;
                            else 
                            {
                            	//WHEN THE HIT HOLD TIME IS OVER THE WINDOW IS EMPTIED
                                testWindow.action = ACTION_EMPTY;
                                testWindow.WindowWait(4);
                                testWindow.angle = 0;
                            }
                            break;
                        default:
                       	 	break;
                    }
                    testWindow = testWindow.nextWindow; //NOTE: THIS UPDATES EVERY WINDOW OBJ IN THE ENTIRE MAZE
                } 
                //NEXT WE CAN CHECK TIME UP OR REPLENISHMENT states
                if(mPlayMode == PLAYMODE_TIME) 
                {
                    // A TIME turn ends when the clock reaches zero or below; a COUNT turn ends at
                    // the third escaped thief.
                    if(mCountRemaining[mPlayer] <= 0) nextPlayer();
                } 
                else 
                {
                    if(mPlayMode == PLAYMODE_COUNT && mCountRemaining[mPlayer] >= 3) nextPlayer();
                }                
            }
        }        
    } //END CANVAS THREAD CLASS
}
