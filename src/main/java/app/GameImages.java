package app;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages{
	/*
	 * DATA MEMBERS
	 * All game images are here
	 */
	//menu bar image
	public static Image menuBar1 = null;
	//menu bar image
	public static Image menuBar = null;
	//images of background
	public static Image[] backgrounds = null;
	//home icon
	public static Image homeIcon = null;
	//next arrow icon
	public static Image nextIcon = null;
	//cancel icon
	public static Image cancelIcon = null;
	//transitionImage
	protected static Image transitionImage = null;
	//Options button icon
	protected static Image optionIcon = null;
	//Score icon
	protected static Image scoreIcon = null;
	//life icon
	protected static Image lifeIcon = null;
	//animationFrames Image array
	public static Image[] animationFrames = null;
	//bg image
	public static Image mainBackground = null;
	//back icon
	public static Image backIcon = null;
	//retry icon
	public static Image retryIcon = null;
	//yes icon
	public static Image yesIcon = null;
	//pause icon
	protected static Image pauseIcon = null;
	//game Options
	protected static Image[] gameOptionsParts;
	//ball Images
	protected static Image[] ballImages;
	//alert icon
	protected static Image alertIcon;
	//bubble icon
	protected static Image bubbleImage;
	//Pointer image
	protected static Image pointerImage;
	//left icon
	protected static Image leftIcon;
	//right icon
	protected static Image rightIcon;
	//lock icon
	protected static Image lockIcon;
	//Unlock icon
	protected static Image unlockIcon;
/*
 * Class Constructor
 * Loads all images to the Data Members
 */
	protected GameImages(){
		// A failed load leaves this image and all later ones null, because loading stops at the
		// first exception.
		try{
			// These images are loaded but not kept, so a missing file still stops all later loads.
			Image.createImage("/selection.png");
			scoreIcon = Image.createImage("/score.png");
			lifeIcon = Image.createImage("/life.png");
			pointerImage = Image.createImage("/pointer.png");
			bubbleImage = Image.createImage("/bubble.png");
			alertIcon = Image.createImage("/alert.png");
			Image.createImage("/level.jpg");
			lockIcon = Image.createImage("/lock.png");
			Image.createImage("/lock1.png");
			unlockIcon = Image.createImage("/unlock.png");
			leftIcon = Image.createImage("/left.png");
			rightIcon = Image.createImage("/right.png");
			menuBar1 = Image.createImage("/menubar1.png");
			menuBar = Image.createImage("/menubar.png");
			cancelIcon = Image.createImage("/cancel.png");
			Image.createImage("/play.png");
			pauseIcon = Image.createImage("/pause.png");
			backIcon = Image.createImage("/back.png");
			yesIcon = Image.createImage("/yes.png");
			homeIcon = Image.createImage("/home.png");
			nextIcon = Image.createImage("/next.png");
			retryIcon = Image.createImage("/retry.png");
			mainBackground = Image.createImage("/main-bg.jpg");
			// Ball images are read from "/ball/0.png" to "/ball/14.png"; the frame and sprite
			// indexes used elsewhere must stay below 15.
			ballImages = new Image[15];
			for (int i = 0; i < 15; i++){
				ballImages[i] = Image.createImage("/ball/" + i + ".png");
			}
			System.out.println("Testing ...77");
			gameOptionsParts = new Image[4];
			Image gameOptionsImage = Image.createImage("/gameOptions.png");
			for (int i = 0; i < gameOptionsParts.length; i++){
				// The strip is cut into 4 equal widths. For a 200 pixel image each part is 50
				// wide, starting at 0, 50, 100 and 150.
				gameOptionsParts[i] = Image.createImage(gameOptionsImage, i 
						* (gameOptionsImage.getWidth() 
						/ gameOptionsParts.length), 0,
						gameOptionsImage.getWidth() 
						/ gameOptionsParts.length,
						gameOptionsImage.getHeight(),
						Sprite.TRANS_NONE);
			}
			backgrounds = new Image[5];
			for (int i = 0; i < 5; i++){
				backgrounds[i] = Image.createImage("/bg/" + i + ".jpg");
			}
			optionIcon = Image.createImage("/option.png");						
			transitionImage = Image.createImage("/trans.png");
			animationFrames = new Image[10];
			// Files are numbered from 1 but stored from index 0, so "/animation/1.png" ends up in
			// animationFrames[0].
			for(int i = 1; i <= 10; i++){
				animationFrames[i - 1] = Image.createImage("/animation/"+ i + ".png");
			}              
		}
		catch(IOException e){
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
}
