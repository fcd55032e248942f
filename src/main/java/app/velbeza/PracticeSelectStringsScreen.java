/*
 * Runs a guitar chord practice screen in two phases. In the study phase the player pages through
 * learned chord shapes with arrow buttons or horizontal flings, while a hand indicator sweeps
 * across and toggles the strings to play. The finish or skip button starts the practice phase:
 * random chords are asked, the player checks strings on the diagram and presses play, and
 * checkAnswer scores the answer and queues the next chord. Transitions run on scene2d actions and
 * Timer tasks, so the canAdvance and swipeEnabled flags ignore input until each animation ends.
 * show() builds the screen once (the loaded flag), and relayout needs stageSize and the widgets to
 * exist first.
 */
package app.velbeza;

import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.GameScreen;

import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import app.button.MenuButton;
import app.button.AnimatedButton;
import app.button.AnimatedButton.AnimatedButtonStyle;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.drawable.AnimatedIcon;
import app.core.FadeSequence;
import app.core.PracticeCompletedScreen;
import dialogs.BalloonDialog;
import app.config.ChordQuestion;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela de Prática a partir de um modo de jogo fixo (Velocidade ou Sobrevivência).
 * O jogador escolhe quais cordas tocar em cada acorde.
 */
public class PracticeSelectStringsScreen extends GameScreen implements GuitarDiagram.ChangeCallback {

	/**
	 * Stage taken from the parent screen; buildScreen and startPractice each clear it and add
	 * their own actors.
	 */
	private Stage stage;
	// Finalização da lição
	private Container<Image> iconContainer;
	/**
	 * Created in startPractice; while celebrating, updateStage moves it horizontally each frame.
	 */
	private AnimatedIcon iconAnimation; 
	// Jogo
	private ActorBundle chordPanel;
	private MainGame game;	
	
	/**
	 * Learned chord shapes in list order; the study phase walks them by chordIndex and the
	 * practice phase draws from them at random.
	 */
	private List<Chord> chords;
	/**
	 * Index into chords shown in the study phase; the hand indicator sound and
	 * computeFingerPositions also read it.
	 */
	private int chordIndex;

	/**
	 * Seconds into the celebration slide; updateStage resets it to 0 after 1.6 seconds.
	 */
	private float celebrationTime = 0.0f;
	private boolean celebrating = false;	
	// Layout
	private Vector2 stageSize;
	// Assets
	private AssetManager assets;
	private TextureAtlas pauseAtlas;
	// Sound profile
	private SoundCache profile;
	// Localização
	private I18NBundle bundle;
	// Estilos
	private NinePatchDrawable buttonNinePatch;
	private NinePatchDrawable backNinePatch;
	private ButtonDrawables activeButtonStyle;
	private ButtonDrawables lockedButtonStyle;
	private ButtonDrawables skipButtonBackground;
	
	/**
	 * Cleared when a chord change or answer check begins and set again when its animation or timer
	 * ends, so repeated taps mid-transition do nothing.
	 */
	private boolean canAdvance = true;
	private AnimatedButton.AnimatedButtonStyle lockedPlayStyle;
	private Label.LabelStyle labelStyle;
	private Image backgroundImage;
	private Label stringsLabel;
	private Label chordLabel;
	private MenuButton previousButton;
	private MenuButton nextButton;
	private MenuButton finishButton;
	private MenuButton playButton;
	private MenuButton skipButton;
	private AnimatedButtonStyle playStyle;
	private AnimatedButtonStyle skipButtonStyle;
	private Container<GuitarDiagram> fretboardContainer;
	private Container<Image> handIndicator;
	// Variáveis de Estado
	private GuitarDiagram fretboard;
	
	
	
	/**
	 * Chord currently asked in practice; checkAnswer compares the diagram against it.
	 */
	private ChordQuestion currentQuestion;
	/**
	 * Selects the practice or study branch in relayout and blocks flings once practice starts;
	 * nothing shown sets it back to false.
	 */
	private boolean inPracticeMode = false;
	private int wrongCount;
	private int correctCount; 
	
	private String failureMessage;
	private String okText;
	
	
	/**
	 * Previous pick of pickNextChord, left out of the next draw so the same chord is not asked
	 * twice in a row.
	 */
	private Chord lastChord;
	private InputProcessor inputProcessor;
	/**
	 * Guards show() so the screen is built only once; dispose clears it so the next show rebuilds.
	 */
	private boolean loaded;
	private Label.LabelStyle chordLabelStyle;
	private SpinningTriangles pointer; 
	private List<Vector2> fingerPositions;
	/**
	 * String index where the hand indicator currently sits; set by computeFingerPositions and
	 * stepped by the indicator's repeat actions.
	 */
	private int fingerString;
	
	/**
	 * Number of sideways steps the hand indicator takes; Actions.repeat copies the value when the
	 * sequence is built, so it must be computed before that.
	 */
	private int repeatCount=0; 
	private boolean swipeEnabled = true;
	/**
	 * Result of recordPracticeSession at ten correct answers, passed on to the completion screen.
	 */
	private boolean unlocked = false;

	/**
	 * Constructor.
	 * @param mode Game mode.
	 */
	public PracticeSelectStringsScreen(GameMode mode) {
		// initialize the playback screen
		super(mode, mode == GameMode.TIME_TRIAL ? 60f : 4f);
		// The time-trial screen gets a 60 second clock and other modes 4 seconds, passed to the
		// parent constructor above.
		this.stage = super.getStage2();
		this.game = MainGame.getInstance();
		this.assets = game.getAssets();
		this.profile = SoundCache.getInstance();
		// Retrieve the chords the player must practice
		chords = new ArrayList<Chord>();
		// Only entries whose isLearnedShape is true are kept, so the list can be shorter than the
		// learned list.
		List< LearnedChord > chordList = GameContext.getInstance().getLearnedChordList().getChordList();  
		for (LearnedChord q_ : chordList) {
			if (q_.isLearnedShape())
				chords.add(q_.getChord());
		}
		
	}

	// Acorde Anterior ou próximo
	private void advanceChord(boolean isRight) {
		// Both flags stay false until the incoming diagram has finished sliding in inside
		// animateChordChange.
		swipeEnabled = false;
		canAdvance = false;
		// goNext or goPrevious has already moved chordIndex, so this is the chord being moved to.
		Chord chord = chords.get(chordIndex);
		animateChordChange(chord, isRight);
	}
	
	// Confere as cordas escolhidas e passa para o próximo acorde
	private void checkAnswer() {
		// After showResults has set the time-over flag, further presses score nothing.
		if (isTimeOver())
			return;
		// Green styling for a right answer and dark gray for a wrong one, built from the same
		// nine-patches tinted differently.
		ButtonDrawables correctButtonStyle = new ButtonDrawables(
				backNinePatch.tint(Palette.limeGreen), buttonNinePatch.tint(Palette.forestGreen));
		ButtonDrawables wrongButtonStyle = new ButtonDrawables(
				backNinePatch.tint(Palette.charcoal), buttonNinePatch.tint(Palette.darkGray));
		// Right answer: green button, chord sound, score up, then the next question.
		if (isFingeringCorrect()) {
			playButton.applyStyle(
				new AnimatedButton.AnimatedButtonStyle(
					correctButtonStyle, Palette.limeGreen, 0f,
					FontCache.getInstance().getGreenButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GREEN));
			try {				
				// Plays the asked chord; a bad argument is only printed so the round continues.
				new FadeSequence(currentQuestion.getChord(), profile).scheduleFadeIn();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			correctCount++;
			game.getVideoAds().prepareServices();
			// check threshold
			if (correctCount == 10) {
				// Player has made the threshold
				celebrating = true;
				iconAnimation.playAnimation("check_pop", 1, true);
				unlocked = ChordManager.getInstance().recordPracticeSession();
				ChordManager.getInstance().markModePlayed(mode2, GameType.SELECT_STRINGS);
			}
			
			gameplay.setScore(correctCount);
			// stateIndex counts questions asked; the end of this method reads it to shorten the
			// survival timer.
			stateIndex++;
			// In survival each question gets its own countdown, so the timer is locked and zeroed
			// until showNextChord unlocks it.
			if (mode2 == GameMode.SURVIVAL) {
				gameplay.lock();
				gameplay.resetElapsed();
			}
			currentQuestion = pickNextChord();
			Chord chord = currentQuestion.getChord();
			showNextChord(chord);
		} else {
			playButton.applyStyle(
				new AnimatedButton.AnimatedButtonStyle(
					wrongButtonStyle, Palette.charcoal, 0f,
					FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));
			// Wrong answer: gray button, error sound and another mistake on the counter.
			MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1f);
			wrongCount++;
			game.getVideoAds().refreshServices();
			gameplay.setReward(wrongCount);
			// In survival, a wrong answer when gameplay.getCount() is zero ends the session
			// instead of asking another chord.
			if (mode2 == GameMode.SURVIVAL & gameplay.getCount() == 0) {
				showResults(correctCount);
			} else {
				stateIndex++;
				if (mode2 == GameMode.SURVIVAL) {
					gameplay.lock();
					gameplay.resetElapsed();
				}
				currentQuestion = pickNextChord();
				Chord chord = currentQuestion.getChord();
				showNextChord(chord);
			}
		}
		
		// Every third question shortens the survival countdown; stateIndex starts at 1 in
		// startPractice, so this first happens after two answers bring it to 3.
		if ((stateIndex%3 == 0) && mode2 == GameMode.SURVIVAL) {
			gameplay.shrinkDuration();
		}
	}

	/**
	 * Swaps in the next question: the orange color tag in the label works because markup is
	 * enabled on the font in buildScreen.
	 */
	private void showNextChord(Chord chord) {		
		chordLabel.setText("[#ff8000]" + chord.getName() + "[]?");
		// The button and diagram slide off to the left first; once the diagram is out, the
		// survival timer is unlocked.
		playButton.addAction(Actions.sequence(Actions.delay(.1f), Actions.moveTo(-stageSize.x, playButton.getY(), .2f)));
		fretboardContainer.addAction(Actions.sequence(Actions.delay(.2f), Actions.moveTo(
				-stageSize.x, fretboardContainer.getY(), .2f), 
				Actions.run(new Runnable() {
			@Override
			public void run() {
				gameplay.unlock();
			}
		})));
		
			// Half a second later the diagram is cleared and refilled off-screen, jumps to twice
			// the stage width, and slides back to the center along with the button.
			Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				fretboardContainer.addAction(Actions.sequence(
					Actions.run((new Runnable() {
					@Override
					public void run() {						
						
						fretboardContainer.getActor().uncheckButtons();
						fretboardContainer.getActor().setFingering(chord );
						// The play button stays locked until onChanged sees a checked string.
						setPlayEnabled(false);
					}
					})), Actions.moveTo(stageSize.x*2, fretboardContainer.getY()),					
						Actions.moveTo(stageSize.x/2, fretboardContainer.getY(), .2f))); 
				playButton.addAction(Actions.sequence(Actions.delay(.1f), 
						Actions.moveTo(stageSize.x*2, playButton.getY()), 
						Actions.moveTo(stageSize.x/2, playButton.getY(), .2f)));
				canAdvance = true;
			}
		}, .5f);
	}

	
	// Animation changing chord in the study screen
	private void animateChordChange(final Chord chord, final boolean isRight) {
		// Multipliers of stage width for the exit and entry points; moving right with a 1080 wide
		// stage, the old diagram leaves to x -1080 and the new one enters from 2160, settling at
		// 540.
		final int outX = isRight ? -1 : 2;
		final int inX = isRight ? 2 : -1;

		// Stops the running indicator sequence so its toggles cannot hit the diagram during the
		// swap.
		handIndicator.clearActions();
		handIndicator.setScale(1f);
		handIndicator.addAction(Actions.fadeOut(.1f));
		stringsLabel.addAction(Actions.fadeOut(.1f));
		chordLabel.addAction(Actions.fadeOut(.1f));
		// The diagram leaves only after the 0.1 second label fade-out.
		fretboardContainer.addAction(Actions.sequence(Actions.delay(.1f), Actions.moveTo(outX*stageSize.x, fretboardContainer.getY(), .1f)));
		// After 0.3 seconds, by which time the fades and exit slide have ended, the labels are
		// refilled and the new diagram slides in.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				
				stringsLabel.setText(bundle.format("stringsPlayed"));
				stringsLabel.pack();
				stringsLabel.addAction(Actions.fadeIn(.1f));
				chordLabel.setText(withLocalizedSuffix(chord.getName()));
				chordLabel.pack();
				chordLabel.addAction(Actions.fadeIn(.1f));
				layoutLabels();
				// The fingering is replaced while the diagram is off-screen, so the player never
				// sees it change.
				fretboardContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						fretboardContainer.getActor().uncheckButtons();
						fretboardContainer.getActor().setFingering(chord);
					}
				}), Actions.delay(.1f), 
						Actions.moveTo(inX*stageSize.x, fretboardContainer.getY()), 
						Actions.moveTo(stageSize.x/2, fretboardContainer.getY(), .2f),
						
						Actions.run(new Runnable() {
					@Override
					public void run() {
						// Input is allowed again only once the new diagram has reached the center.
						swipeEnabled = true;
						canAdvance = true;	
						//Update the hand indicator action				
						computeFingerPositions();
						
						// Indicator sequence: hidden, placed on fret 3 of the first played string
						// after 0.6 seconds, faded in and pressed, then repeatCount steps that
						// each toggle a string and move 70 units, then a pulse that plays the
						// chord and fades out.
						handIndicator.addAction(Actions.sequence(
								Actions.fadeOut(0),
								Actions.parallel(Actions.delay(.60f),
										Actions.run(new Runnable() {
											
											@Override
											public void run() {
												Vector2 pos = fretboard.getFretTop(3,fingerString);		
												handIndicator.setPosition(pos.x, pos.y);												
											}
										})),
								Actions.fadeIn(.6f),  
								Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, .3f, Interpolation.smoother),
										Actions.delay(.075f)),
								Actions.repeat(repeatCount, Actions.sequence(Actions.run(new Runnable() {
									@Override
									public void run() {
										// A fret of zero or more marks a played string; muted
										// strings are stepped past without being toggled.
										if(fretboard.getFrets()[fingerString]>=0) {
											fretboard.toggleString(fingerString);
										}										
										// Right-handed players sweep toward higher string indices
										// and left-handed toward lower, matching the move
										// direction of -70 or 70.
										if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
											fingerString=fingerString+1;
										} else {
											fingerString=fingerString-1;
										}								
									}
								}),Actions.moveBy(GameContext.getInstance().getPlayerData().isLeftHanded() ? -70: 70, 0, .3f) )),
								Actions.scaleBy(0.2f, 0.2f, .3f, Interpolation.smoother),
								Actions.scaleBy(-0.1f, -0.1f, .3f, Interpolation.exp10),
								Actions.parallel(Actions.run(new Runnable() {
									
									@Override
									public void run() {
										// show the chord and play the sound
										try {							
											// Sounds the chord that is being studied at the end of
											// the sweep.
											new FadeSequence(chords.get(chordIndex), profile).scheduleFadeIn();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										}
									}
								}),Actions.fadeOut(.15f))					
							));
					}
				})));
				// On the last chord the next arrow shrinks away and the finish button grows into
				// the same spot, enabled only after its grow animation ends.
				if (chordIndex == chords.size() - 1) {
					nextButton.setDisabled(true);
					nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, .2f), Actions.fadeOut(.2f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							nextButton.setVisible(false);
							finishButton.addAction(Actions.sequence(Actions.scaleTo(0f, 0f), Actions.run(new Runnable() {
								@Override
								public void run() {
									finishButton.setVisible(true);
									
								}
							}), Actions.parallel(Actions.scaleTo(1f, 1f, .2f), Actions.fadeIn(.2f)),
							Actions.run(new Runnable() {
								@Override
								public void run() {	
									finishButton.setDisabled(false);
									
								}
							})));
						}
					})));
				} else if (chordIndex == chords.size() - 2 && !isRight) {
					finishButton.setDisabled(true);
					finishButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, .2f), Actions.fadeOut(.2f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							finishButton.setVisible(false);
							nextButton.setDisabled(false);
							nextButton.setVisible(true);
							nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, .2f),
									Actions.fadeIn(.2f))));							
						}
					})));
				} else {					
					nextButton.setDisabled(false);
					nextButton.setVisible(true);
					nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, .2f), Actions.fadeIn(.2f))));					
				}
				// The previous arrow hides on the first chord and otherwise grows back after a 0.2
				// second delay.
				if (chordIndex == 0) {
					previousButton.setDisabled(true);
					previousButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, .2f), Actions.fadeOut(.2f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							previousButton.setVisible(false);
						}
					})));
					
				} else {
					previousButton.setDisabled(false);
					previousButton.setVisible(true);
					previousButton.addAction(Actions.sequence(Actions.delay(.2f), Actions.parallel(
							Actions.scaleTo(1f, 1f, .2f), Actions.fadeIn(.2f))));
				}
			}
		}, .3f);
	}

	
	

	// Monta a tela de estudo (ou vai direto para a prática)
	private void buildScreen() { 		
		// Starts the study layout from an empty stage; loaded stops show() from building it again.
		stage.clear();
		loaded = true;
		// Both this atlas and the instructor atlas below must already be loaded in the
		// AssetManager or get() fails.
		pauseAtlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);
		Viewport vp = stage.getViewport();
		// World size of the viewport; every layout position in this screen is computed from it.
		stageSize = new Vector2(vp.getWorldWidth(), vp.getWorldHeight());
		game.refreshInstructorAssets(null);
		chordIndex = 0;
		// The HUD flag follows inPracticeMode, so a rebuild after practice has started goes
		// straight to startPractice in the else branch below.
		setHudVisible(!inPracticeMode);
		final String instructorName = GameContext.getInstance().getInstructorSelected().getInstructor().getAsset();
		TextureAtlas tutorialAtlas = assets.get(instructorName, TextureAtlas.class);
		TextureRegion boardRegion = new TextureRegion(tutorialAtlas.findRegion("diagram_table"));
		TextureRegion fretRegion = new TextureRegion(tutorialAtlas.findRegion("finger_token"));
		TextureRegion offRegion = new TextureRegion(pauseAtlas.findRegion("token_string_dont_play"));
		TextureRegion checkRegion = new TextureRegion(pauseAtlas.findRegion("token_string_play"));
		TextureRegion strongRegion = new TextureRegion(pauseAtlas.findRegion("token_string_strongest"));
		NinePatchDrawable fingerBackground = new NinePatchDrawable(tutorialAtlas.createPatch("finger"));

		// The diagram is built from instructor-specific board and finger art plus the play, mute
		// and strongest string tokens.
		fretboard = new GuitarDiagram(GameType.SELECT_STRINGS, boardRegion, fretRegion, offRegion, checkRegion, strongRegion, fingerBackground, stage, 0f);
		fretboard.fadeIn(.3f);
		// Each string toggle calls onChanged, which enables or locks the play button.
		fretboard.setChangeCallback(this);
		fretboardContainer = new Container<GuitarDiagram>(fretboard);
		bundle = game.getLocaleBundle();
		labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
		BitmapFont bitmapFont = FontCache.getInstance().getLuckFont();
		// Enables color tags such as [#ff8000] in labels that use this font.
		bitmapFont.getData().markupEnabled = true;
		chordLabelStyle = new Label.LabelStyle(bitmapFont, Color.WHITE);
		backgroundImage = new Image(new ColorBackground(Palette.smokeBlack));
		
		backgroundImage.setWidth(MainGame.getBaseWidth());

		// Dialog text is formatted with 10, the number of correct answers needed; closing it
		// leaves for the main menu.
		failureMessage = bundle.format("instructor_practice_failure", 10);
		okText = "OK";
		overlayMenu = new BalloonDialog(pauseAtlas, stage, true, failureMessage, okText, new BalloonDialog.CloseListener() {
			@Override
			public void onClosed() {
				animate(AnimationPhase.EXIT_ANIMATION);
				game.showMainMenu(true, false);
			}
		});



		backNinePatch = new NinePatchDrawable(pauseAtlas.createPatch("ui_back_button_full"));
		buttonNinePatch = new NinePatchDrawable(pauseAtlas.createPatch("ui_button_full"));
		activeButtonStyle = new ButtonDrawables(backNinePatch.tint(Palette.burntOrange),
				buttonNinePatch.tint(Palette.orange));
		lockedButtonStyle = new ButtonDrawables(backNinePatch.tint(Palette.greyBeige),
				buttonNinePatch.tint(Palette.paleCream));
		
		// The active and locked play styles differ in tint, font and font size; setPlayEnabled
		// switches between them.
		playStyle = new AnimatedButton.AnimatedButtonStyle(activeButtonStyle, Palette.burntOrange, 6f,
				FontCache.getInstance().getLuckFont(), 280f, FontSize.FONT_GAME_BUTTON);
				
		lockedPlayStyle= new AnimatedButton.AnimatedButtonStyle(lockedButtonStyle, Palette.greyBeige, 0f,
				FontCache.getInstance().getButtonFont() , 280f, FontSize.FONT_TITLE);		
		
		AnimatedButtonStyle arrowStyle = new AnimatedButton.AnimatedButtonStyle(activeButtonStyle, Palette.burntOrange, 6f,
				FontCache.getInstance().getLuckFont(), 160f, FontSize.FONT_GAME_BUTTON);
		arrowStyle.setPrefHeight(112f);
		
		AnimatedButtonStyle playWorldStyle = new AnimatedButton.AnimatedButtonStyle(activeButtonStyle, Palette.burntOrange, 6f,
				FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
		playWorldStyle.setPrefHeight(112f);
		
		skipButtonBackground = new ButtonDrawables(backNinePatch.tint(Palette.woodBrown),
				buttonNinePatch.tint(Palette.sand));
		skipButtonStyle = new AnimatedButton.AnimatedButtonStyle(skipButtonBackground, Palette.woodBrown, 6f,
				FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);		
		skipButton = new MenuButton(bundle.format("skip"), skipButtonStyle, false, SoundManager.getInstance().getButtonSound());

		super.selectBackground(false, 0);
		if (isHudVisible()) {			
			// A capture listener sees flings anywhere on the stage; a left-button fling faster
			// than 1000 to the left pages forward and one faster than 1000 to the right pages
			// back, only while swipes are enabled and practice has not begun.
			stage.addCaptureListener(new ActorGestureListener() {
				 @Override
				  public void fling(InputEvent event, float velocityX, float velocityY, int button) {
			        super.fling(event, velocityX, velocityY, button);
			        if (button== Buttons.LEFT && swipeEnabled) {
			        	if (!inPracticeMode) {
			        		if (velocityX < -1000) {
			        			goNext();
			        		} else if (velocityX > 1000) {
			        			goPrevious();
			        		}
			        	}
			        }
			    }
			});

			// Finishing the study phase disables navigation, makes the diagram touchable and
			// starts practice.
			finishButton = new MenuButton(bundle.format("playWorld"), playWorldStyle, false, null);
			finishButton.setTransform(true);
			finishButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					if (canAdvance) {
						nextButton.setDisabled(true);
						finishButton.setDisabled(true);
						previousButton.setDisabled(true);
						canAdvance = false;
						overlayMenu.show();
						fretboard.setTouchable(Touchable.enabled);
						startPractice();
					}
				}
			});

			nextButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_right")), arrowStyle, false, null);
			nextButton.setTransform(true);
			nextButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					goNext();
				}
			});
			// With a single chord the finish button replaces the next arrow from the start.
			if (chords.size() > 1) {
				finishButton.setDisabled(true);
				finishButton.setVisible(false);
			} else {
				nextButton.setDisabled(true);
				nextButton.setVisible(false);
			}
			previousButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_left")), arrowStyle, false, null);
			previousButton.setTransform(true);
			previousButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					goPrevious();
				}
			});
			// Index 0 has no previous chord, so the arrow starts hidden and scaled to zero;
			// animateChordChange scales it back up.
			previousButton.setVisible(false);
			previousButton.addAction(Actions.scaleTo(0, 0));
			
			handIndicator = new Container<Image>(new Image(pauseAtlas.findRegion("hand_indicator")));		
			
			handIndicator.setTransform(true);
			handIndicator.setSize(138, 162);

			// Sets fingerString and repeatCount before the indicator sequence below is built,
			// since repeat reads the count at construction.
			fingerPositions = computeFingerPositions();

			// pulsing animation
			handIndicator.addAction(Actions.sequence(
					Actions.fadeOut(0),Actions.parallel(Actions.delay(.60f),
							Actions.run(new Runnable() {								
																
								@Override
								public void run() {
									Vector2 pointToMove = fretboard.getFretTop(3,fingerString);		
									handIndicator.setPosition(pointToMove.x, pointToMove.y);								
									
								}
							})),
							Actions.fadeIn(.6f),
							Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, .3f, Interpolation.smoother),
									Actions.delay(.075f)),
							Actions.repeat(repeatCount, Actions.sequence(Actions.run(new Runnable() {
								@Override
								public void run() {
									if(fretboard.getFrets()[fingerString]>=0) {
										fretboard.toggleString(fingerString);
									}										
									if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
										fingerString=fingerString+1;
									} else {
										fingerString=fingerString-1;
									}									
								}							 
							}),Actions.moveBy(GameContext.getInstance().getPlayerData().isLeftHanded() ? -70: 70, 0, .3f) )),
							Actions.scaleBy(0.2f, 0.2f, .3f, Interpolation.smoother),
							Actions.scaleBy(-0.1f, -0.1f, .3f, Interpolation.exp10),
							Actions.parallel(Actions.run(new Runnable() {
								
								@Override
								public void run() {
									// show the chord and play the sound
									try {							
										new FadeSequence(chords.get(chordIndex), profile).scheduleFadeIn();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}
								}
							}),Actions.fadeOut(.15f))
					));

			// The skip button is hidden at first and fades in after a short delay.
			skipButton.setVisible(false);
			// Show the skip button after a short delay
			skipButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
				@Override
				public void run() {
					skipButton.addAction(Actions.sequence(Actions.fadeOut(0), Actions.delay(.1f), Actions.fadeIn(0.3f)));
					skipButton.setVisible(true);
				}
			})));

			// Skip straight to the practice on click
			skipButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {					
					finishButton.setDisabled(true);
					nextButton.setDisabled(true);
					previousButton.setDisabled(true);					
					canAdvance = false;					
					handIndicator.clearActions();
					startPractice();
					fretboard.setTouchable(Touchable.enabled);										
					
				}
			});
			pointer = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2, Palette.faintCream);
			stringsLabel = new Label(bundle.format("stringsPlayed"), labelStyle);
			stringsLabel.setFontScale(FontSize.FONT_SMALL.getScale());
			stringsLabel.setAlignment(Align.center);
			stringsLabel.pack();
			// Reads chords.get(0), so this layout requires at least one learned shape.
			chordLabel = new Label(withLocalizedSuffix(chords.get(0).getName()), chordLabelStyle);
			chordLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
			chordLabel.setAlignment(Align.center);
			chordLabel.pack();
			
			backgroundImage.setHeight(stringsLabel.getHeight() + 60f);
			
			// Order of adding is drawing order: the spinning pointer at the back, the hand
			// indicator on top.
			stage.addActor(pointer);
			stage.addActor(fretboardContainer);
			stage.addActor(backgroundImage);
			stage.addActor(stringsLabel);
			stage.addActor(chordLabel);
			stage.addActor(previousButton);
			stage.addActor(finishButton);
			stage.addActor(nextButton);
			stage.addActor(skipButton);
			stage.addActor(handIndicator);			
			
			layoutLabels();
			
			fretboard.setFingering(chords.get(0));
			fretboard.uncheckButtons();
											  
			// The diagram only shows the shape here; it becomes touchable when practice starts.
			fretboard.setTouchable(Touchable.disabled); 
			
		} else {
			startPractice();
		} 
	} 

	/**
	 * For each of the six strings, a played one (fret zero or more) must be checked and a muted
	 * one unchecked; with frets {-1,0,2,2,1,0}, string 0 must be off and strings 1 to 5 on.
	 */
	private boolean isFingeringCorrect() {
		Chord chord = currentQuestion.getChord();
		int[] frets = chord.getFrets();
		int[] buttonStates = fretboard.getStringStates();
		for (int i = 0; i < 6; i++) {
			if ((frets[i] >= 0 && buttonStates[i] == 0) || (frets[i] < 0 && buttonStates[i] > 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pages forward only when a next chord exists and no transition is running; all navigation is
	 * disabled until animateChordChange re-enables it.
	 */
	private void goNext() {
		if (chordIndex < chords.size() - 1 && canAdvance) {
			nextButton.animatePress();
			chordIndex++;
			nextButton.setDisabled(true);
			finishButton.setDisabled(true);
			previousButton.setDisabled(true);
			canAdvance = false;
			advanceChord(true);
		}
	}

	/**
	 * Mirror of goNext: pages back only from an index above 0.
	 */
	private void goPrevious() {
		if (chordIndex > 0 && canAdvance) {
			previousButton.animatePress();
			chordIndex--;
			nextButton.setDisabled(true);
			finishButton.setDisabled(true);
			previousButton.setDisabled(true);
			canAdvance = false;
			advanceChord(false);
		}
	}

	/**
	 * Positions are offsets below the vertical center; with a world height of 1920, the strings
	 * label sits at 540 and the chord label and its backdrop at 490.
	 */
	private void layoutLabels() {
		stringsLabel.setWidth(stageSize.x);
		stringsLabel.setPosition(0, stageSize.y / 2 - 410 - 10);
		chordLabel.setWidth(stageSize.x);
		chordLabel.setPosition(0, stageSize.y / 2 - 410 - 60);
		backgroundImage.setWidth(stageSize.x);
		backgroundImage.setPosition(0, stageSize.y / 2 - 410 - 60);		
	}

	/**
	 * playButton exists only after startPractice, so calls made before that do nothing.
	 */
	private void setPlayEnabled(boolean enabled) {
		if (playButton != null) {
			playButton.setDisabled(!enabled);
			if (enabled)
				playButton.applyStyle(playStyle);
			else
				playButton.applyStyle(lockedPlayStyle);
		}
	} 
	
	/**
	 * Sets the time-over flag first so checkAnswer ignores presses, then after one second shows
	 * the completion screen at ten or more correct answers, or the failure dialog otherwise.
	 */
	private void showResults(final int correctCount) {	
		super.setTimeOver(true);
		Timer.Task timerTask = new Timer.Task() {
			
			@Override
			public void run() {
				if ( correctCount >= 10) {
					animate(AnimationPhase.EXIT_ANIMATION);
					game.switchScreen(new PracticeCompletedScreen(gameplay.getElapsedTotal(), correctCount, wrongCount, mode2, unlocked));
				}
				else {
					overlayMenu.show();
				}			
						
			}
		};
		Timer.schedule(timerTask, 1f);
		
	}

	/**
	 * Draws from a copy so chords stays unchanged; with chords A, B, C and lastChord B, the pool
	 * is A and C, and a random value of 0.7 gives floor(1.4) = 1, picking C.
	 */
	private ChordQuestion pickNextChord() {
		List<Chord> questions = new ArrayList<Chord>(chords);
		
		// With a single chord nothing is removed, so that chord repeats.
		if (lastChord !=null && questions.size() > 1)
			questions.remove(lastChord);
		int idx = (int) Math.floor(MathUtils.random() * questions.size());
		lastChord = questions.get(idx);
		// The question carries the chord's name and frets; its chord is what the diagram and
		// isFingeringCorrect use.
		return new ChordQuestion(lastChord.getName(), null, lastChord.getFrets());
	}

	private void relayout() {
		// Reposicione o diagrama no meio da tela
		fretboardContainer.setPosition(stageSize.x / 2, stageSize.y / 2 + 70);
		if (inPracticeMode) {						
			// Game layout			
			chordPanel.updatePosition(stageSize);
			stringsLabel.setWidth(stageSize.x);
			stringsLabel.setPosition(0, stageSize.y / 2 - 410 - 20);
			backgroundImage.setWidth(stageSize.x);
			backgroundImage.setPosition(0, stageSize.y / 2 - 410 - 60);
			chordLabel.setWidth(stageSize.x);
			chordLabel.setPosition(0, stageSize.y / 2 - 410 - 70);			
		} else {						
			// Next and finish share one spot on the right, previous is on the left and skip is
			// near the top.
			finishButton.setPosition(stageSize.x / 2+200, stageSize.y / 2 - 545);
			nextButton.setPosition(stageSize.x / 2 + 200, stageSize.y / 2 - 545);
			previousButton.setPosition(stageSize.x / 2 - 200, stageSize.y / 2 - 545);
			skipButton.setPosition(stageSize.x / 2+200, stageSize.y/2+545);			
			layoutLabels();
			// The indicator is moved to the first played string so it matches the new diagram
			// position after a resize.
			fingerPositions = computeFingerPositions();
			if (fingerPositions.size() > 0) {
				handIndicator.setPosition(fingerPositions.get(0).x, fingerPositions.get(0).y);			
			} 
			pointer.setOffset(stageSize.x / 2, stageSize.y / 2);
		}
	}
	
	/**
	 * Replaces the study layout with the practice layout and resets the score, mistake count and
	 * question counter.
	 */
	private void startPractice() { 		
		stage.clear();
		 
		inPracticeMode = true;		
		super.selectBackground(false, 0);
		correctCount = 0;
		wrongCount = 0;					
		stateIndex = 1; 
		currentQuestion = pickNextChord();		
		playButton = new MenuButton(bundle.format("play"), playStyle, false, null);
		playButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (canAdvance) {
					canAdvance = false;
					checkAnswer();
				}
			}
		});
		// The button starts locked until a string is checked.
		setPlayEnabled(false); 
		
		stringsLabel = new Label(bundle.format("whatStrings"), labelStyle);
		stringsLabel.setFontScale(FontSize.FONT_SMALL.getScale());
		stringsLabel.setAlignment(Align.center);
		chordLabel = new Label("[#ff8000]" + currentQuestion.getChordName() + "[]?", chordLabelStyle);
		chordLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
		chordLabel.setAlignment(Align.center);
		// The diagram now shows the asked chord's shape, with every string unchecked, for the
		// player to mark.
		fretboard.setFingering(currentQuestion.getChord());
		fretboard.uncheckButtons();
		backgroundImage.setHeight(stringsLabel.getHeight() + 30f);
		// Gameplay actors are added before the diagram and labels, so they are drawn behind them.
		initGameplay(stage);
		stage.addActor(fretboardContainer);
		stage.addActor(backgroundImage);
		stage.addActor(stringsLabel);
		stage.addActor(chordLabel);		
			
		// Places the play button 545 units below center through the panel.
		chordPanel = new ActorBundle(playButton, stageSize, 0, -545);
		chordPanel.addToStage(stage);
		// Needs chordPanel created and inPracticeMode true to take the practice branch.
		relayout();
		canAdvance = true; 
		// The celebration icon starts off to the left and is driven by updateStage once ten
		// answers are right.
		iconAnimation = new AnimatedIcon("Icone_Treino", "animations");
		Image iconImage = new Image(iconAnimation, Scaling.none);
		iconAnimation.setPosition(new Vector2(-150, 1050));
		iconContainer = new Container<Image>(iconImage);
		Table iconTable = new Table();
		iconTable.setFillParent(true);
		iconTable.add(iconContainer);
		stage.addActor(iconTable);
		tryPause();
		showControls();
		openPauseMenu(true);
	}

	/**
	 * The time-trial clock running out ends the session with the current score.
	 */
	@Override
	public void onTimeTrialEnd() {		
		showResults(correctCount);
	}

	@Override
	public InputProcessor getExtraInputProcessor() {
		return inputProcessor;
	}

	@Override
	public boolean isHudVisible() {		
		return super.isHudVisible();
	}

	@Override
	public void clearGameplay() {
		// Hides the play panel and diagram; onPauseMenuShown shows them again.
		if (chordPanel != null)
			chordPanel.setAllVisible(false);
		fretboard.hideFretboard();		
	}

	/**
	 * A survival countdown running out shows as a wrong answer, with the gray button and error
	 * sound, but does not raise wrongCount.
	 */
	@Override
	public void onSurvivalEnd() {
		super.onSurvivalEnd();
		// Ignored once results are showing or outside survival mode.
		if (isTimeOver() || mode2 != GameMode.SURVIVAL)
			return;
		ButtonDrawables wrongButtonStyle = new ButtonDrawables(backNinePatch.tint(Palette.charcoal),
				buttonNinePatch.tint(Palette.darkGray));
		playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(wrongButtonStyle, Palette.charcoal, 0f,
				FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));		
		MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1f);
		// A count of zero ends the session; otherwise the next chord is asked with a fresh
		// countdown.
		if(gameplay.getCount() == 0) {
			showResults(correctCount);			
		} else {
			stateIndex++; 
			gameplay.lock();
			gameplay.resetElapsed();						
			currentQuestion = pickNextChord();
			Chord c = currentQuestion.getChord(); 
			showNextChord(c);
		}
		
		// Shortens the countdown every third question, as in checkAnswer.
		if (stateIndex%3==0) {
			gameplay.shrinkDuration();
		}
				
		game.getVideoAds().refreshServices();
	}

	@Override
	public void onRestart() {
		// The diagram is shown and reset before buildScreen rebuilds the layout on it.
		fretboard.showFretboard();
		fretboard.reset();
		buildScreen();
		relayout();
		tryPause();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Makes the next show() rebuild the screen and reload the atlas.
		loaded = false;
		pauseAtlas = null;
	} 

	@Override
	public void onPauseEntered() {
		fretboard.enableInteraction();
	}

	@Override
	public void setHudVisible(boolean visible) { 
		super.setHudVisible(visible);		
	}

	/**
	 * The play button is enabled once at least one string is checked and locked again when none
	 * are.
	 */
	@Override
	public void onChanged() {
		// enable the play button depending on whether
		// any of the buttons are being checked
		boolean anyChecked = false;
		for (Button b : fretboard.getStringButtons()) {
			if (b.isChecked()) {
				anyChecked = true;
				break;
			}
		}
		setPlayEnabled(anyChecked);
	}

	@Override
	public void onPauseMenuShown() {
		fretboard.showFretboard();		
		if (chordPanel != null)
			chordPanel.setAllVisible(true);
	}

	

	@Override
	public void render(float delta) {
		// Actions and the celebration update run before the stage is drawn, and the parent render
		// comes after.
		updateStage(delta);
		if (stage != null)
			stage.draw();		
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// The viewport update recenters the camera; stageSize is read back so relayout and the
		// dialog use the new world size.
		stage.getViewport().update(width, height, true);
		Viewport vp = stage.getViewport();
		stageSize = new Vector2(vp.getWorldWidth(), vp.getWorldHeight());
		overlayMenu.onResize(stageSize);
		relayout();
	}

	@Override
	public void show() {
		super.show();		
		// The screen is built, logged to analytics and animated in only on the first show after
		// construction or dispose.
		if (!loaded) {
			buildScreen();
			game.getAnalyticsTracker().logEvent("practice-selectStrings","Start SelectStringsPractice", "", null);
			// constructed and entering the screen
			animate(AnimationPhase.ENTER_ANIMATION);
		}
	}

	@Override
	public boolean isAnimating() {
		// Returns true in every state.
		return true;
	}

	private void updateStage(float delta) {
		if (stage != null)
			stage.act(delta);
		// Celebration: over the first 0.3 seconds the icon slides from 150 past the right edge to
		// 90% of the stage width, stays until 1.3 seconds, then slides back out; on a 1080 wide
		// stage it goes from 1230 to 972, passing 1101 at 0.15 seconds.
		if (celebrating) {
			celebrationTime += delta;
			if (celebrationTime > 1.6f) {
				celebrationTime = 0;
				celebrating = false;
			} else if (celebrationTime < .3f) {			
				float x = Interpolation.linear.apply(stage.getWidth()+150, -(stage.getWidth()*0.1f)+stage.getWidth(), celebrationTime / .3f);			
				iconAnimation.setPosition(new Vector2(x, 1050f));
			} else if (celebrationTime > 1.3f) {			
				float x = Interpolation.linear.apply(-(stage.getWidth()*0.1f)+stage.getWidth(), stage.getWidth()+150.0f, (celebrationTime - 1.3f) / .3f);
				iconAnimation.setPosition(new Vector2(x,1050));
				
			}
		}
	}

	// Finds the first played string for the hand indicator and how many strings it sweeps
	private List<Vector2> computeFingerPositions() { 
		List<Vector2> fpositions = new ArrayList<Vector2>();
		// An index past the end of chords returns an empty list and leaves fingerString and
		// repeatCount unchanged.
		if (chords.size() > chordIndex) {
			Chord currentChord = chords.get(chordIndex);
			int[] fingers = currentChord.getFrets();
			boolean firstFinger = true;
			for (int i = 0; i < 6; i++) {
				if (fingers[i] >= 0 && firstFinger) {
					if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
						fingerString = i;
						fpositions.add(fretboard.getFretTop(3,i));
					} else {
						fingerString = 6-i-1;
						fpositions.add(fretboard.getFretTop(3,6-i-1));
					}
					firstFinger = false;
				} else if (fingers[i] >= 0) {
					if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
						repeatCount = i+1 - fingerString;						
						fpositions.add(fretboard.getFretTop(3,i));
					} else {
						repeatCount = fingerString-(6-i);
						fpositions.add(fretboard.getFretTop(3,6-i-1));
					}
				}			
				}
			}
		return fpositions;
	} 


}
