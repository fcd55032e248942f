package br.com.fennenex.apalhetaperdida;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ads.AdsRuntime;
import ads.FullScreenAd;
import ntp.TimeServer;
import rewarded.RewardedVideo;
import app.button.ToggleButton;
import app.hud.GuitarDiagram;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import br.com.fennenex.apalhetaperdida.Services.FcmMessageReceiver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's display, speaker and touch screen: launches AndroidLauncher under Robolectric,
 * does the GL thread's part (surface created and changed, then one frame at a time), reads what the current
 * screen shows as a player sees it, notes what it plays, and touches it through libGDX's view as a finger would.
 */
public class Device {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0 stand-in"
                    : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
    /** The time a frame takes on a phone, while the app goes away. */
    private static final long FRAME_MILLIS = 16;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<String> opened = new ArrayList<>();
    /** Whether the user has left the app, and whether it has closed. */
    private boolean left, closed;
    /** When the phone's clock last moved on, by this machine's clock (ns). */
    private long clockAt = System.nanoTime();

    private Device(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) Gdx.graphics;
        // the speaker: what the game plays goes through here before the game is created
        Gdx.audio = (Audio) listening(Gdx.audio, null);
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, 768, 1280);
    }

    /** Launches the app in a new process as its launcher icon does, and draws frames until the screen after loading shows. */
    public static Device launch() {
        newProcess();
        // the phone's network: the time server that the game asks
        try {
            TimeServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // MediaPlayer's shadow asks to be told what each sound file holds: an hour of silence (a looping
        // track that ends every few frames floods the main looper with its restarts).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Device device = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
        device.until(() -> device.screen() != null && !device.screenName().equals("LoadingScreen"), 60);
        device.settle();
        return device;
    }

    /**
     * Audio, and the sounds and music that it makes, passed on as they are, noting what plays: a sound by
     * its file, music as it starts and stops.
     */
    private Object listening(Object made, String file) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> type = made.getClass(); type != null; type = type.getSuperclass()) types.addAll(Arrays.asList(type.getInterfaces()));
        boolean[] playing = {false};
        return Proxy.newProxyInstance(Device.class.getClassLoader(), types.toArray(new Class<?>[0]), (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (made instanceof Sound && (name.equals("play") || name.equals("loop"))) heard.add(file);
            if (made instanceof Music && name.equals("play") && !playing[0]) heard.add("music " + file + " starts");
            if (made instanceof Music && (name.equals("stop") || name.equals("pause") || name.equals("dispose")) && playing[0]) heard.add("music " + file + " stops");
            if (made instanceof Music && name.matches("play|stop|pause|dispose")) playing[0] = name.equals("play");
            Object result;
            try {
                result = method.invoke(made, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return name.equals("newSound") || name.equals("newMusic") ? listening(result, ((FileHandle) args[0]).path()) : result;
        });
    }

    /**
     * Leaves the app as the user does (where it has not left yet), then launches it again from its icon in a
     * new process (Android closed it meanwhile); what the app saved stays.
     */
    public Device relaunch() throws InterruptedException {
        if (!left) leave();
        return launch();
    }

    /**
     * Leaves the app as the user does (the activity paused and stopped), without coming back. libGDX's
     * pause() returns as soon as a GL thread takes the pause, before that thread tells the game
     * (MainGame.pause saves and schedules the alarms), and the thread may be GLSurfaceView's own: the
     * activity stops once libGDX logs "paused", after the game's pause has returned.
     */
    public void leave() throws InterruptedException {
        AtomicBoolean left = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            try {
                while (!left.get()) {
                    graphics.onDrawFrame(GL);
                    Thread.sleep(FRAME_MILLIS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        int paused = pausedLogs();
        glThread.start();
        controller.pause();
        long end = System.nanoTime() + 10_000_000_000L;
        while (pausedLogs() == paused) {
            if (System.nanoTime() > end) throw new AssertionError("the game was not told of the pause");
            Thread.sleep(1);
        }
        controller.stop();
        left.set(true);
        glThread.join();
        clockOn();
        this.left = true;
    }

    /** How many times libGDX has logged that it told the game of a pause. */
    private static int pausedLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidGraphics")) if (item.msg.equals("paused")) count++;
        return count;
    }

    /** A new process: what the app and its stand-ins hold in static fields (singletons, caches) starts anew. */
    private static void newProcess() {
        try {
            URL mainGame = Device.class.getClassLoader().getResource("br/com/fennenex/apalhetaperdida/MainGame.class");
            Path classes = Paths.get(mainGame.toURI()).getParent().getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, Device.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
            // libGDX's timer thread belongs to the process too (a paused one would hold every task)
            Field timerThread = Timer.class.getDeclaredField("thread");
            timerThread.setAccessible(true);
            Object thread = timerThread.get(null);
            if (thread != null) {
                Method dispose = thread.getClass().getMethod("dispose");
                dispose.setAccessible(true);
                dispose.invoke(thread);
            }
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    public MainGame game() {
        return (MainGame) Gdx.app.getApplicationListener();
    }

    public BaseScreen screen() {
        return game() == null ? null : game().getCurrentScreen();
    }

    public String screenName() {
        BaseScreen screen = screen();
        return screen == null ? "" : screen.getClass().getSimpleName();
    }

    public Stage stage() {
        return screen().getStage();
    }

    /** Every stage that the screen holds (a game screen draws its HUD and its questions on stages of its own). */
    public List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        for (Class<?> type = screen().getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Stage.class.isAssignableFrom(field.getType()) || Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    Stage stage = (Stage) field.get(screen());
                    if (stage != null && !stages.contains(stage)) stages.add(0, stage);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return stages;
    }

    /** Draws one frame, after the main thread has run what was posted to it and the phone's clock has moved on. */
    public void frame() {
        forgetLooked();
        ShadowLooper.idleMainLooper();
        clockOn();
        graphics.onDrawFrame(GL);
    }

    /** The phone's clock moves on by the time that has really passed since it last did. */
    private void clockOn() {
        long millis = (System.nanoTime() - clockAt) / 1_000_000;
        SystemClock.sleep(millis);
        clockAt += millis * 1_000_000;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /**
     * Draws frames for the given seconds, both of the clock's time and of the game's (scene2d counts at
     * most 1/30 s a frame, so on a loaded machine the game's time runs slower than the clock's).
     */
    public void waitSeconds(double seconds) {
        until(() -> false, seconds);
    }

    /** Draws frames until the condition holds, for at most the given seconds (as waitSeconds counts them); false if it never did. */
    public boolean until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        double gameTime = 0;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end && gameTime >= seconds) return false;
            frame();
            gameTime += Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f);
        }
        return true;
    }

    /**
     * Draws frames until the screen has settled, for at most 10 seconds: it takes input, and what it shows
     * has stayed the same, with nothing moving or about to change, for 20 frames (dialogs opened or
     * closed, answers slid in, the next question or screen that a timer brings).
     */
    public void settle() {
        frames(5);
        until(() -> Gdx.input.getInputProcessor() != null, 5);
        String[] last = {""};
        int[] still = {0};
        until(() -> {
            String now = screenName() + texts() + diagrams();
            still[0] = now.equals(last[0]) && !busy() && Gdx.input.getInputProcessor() != null ? still[0] + 1 : 0;
            last[0] = now;
            return still[0] >= 20;
        }, 10);
    }

    /** The texts that the screen shows, in drawing order: each label, and a word drawn letter by letter as one. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Actor actor : readable()) {
            if (!onScreen(actor)) continue;
            String text = text(actor);
            // a shadow or a button's highlight repeats the text
            if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text)) texts.add(text);
        }
        return texts;
    }

    /** The buttons that a finger can reach: each by its text, or by its picture's name where it has no text. */
    public List<String> buttons() {
        List<String> buttons = new ArrayList<>();
        for (Actor actor : visibleActors()) {
            if (isButton(actor) && reachable(actor)) buttons.add(name(actor));
        }
        return buttons;
    }

    /**
     * Each chord diagram on the screen as a player reads it, its strings numbered 1 to 6 from the left as
     * drawn: the fret that a finger holds on each ("-" for none), whether each sounds ("x" for a string
     * marked not to sound, "o" for one that sounds) where the diagram shows that, and its barre.
     */
    public List<String> diagrams() {
        List<String> diagrams = new ArrayList<>();
        for (Actor actor : visibleActors()) {
            if (!(actor instanceof GuitarDiagram) || !onScreen(actor) || actor.getColor().a == 0) continue;
            Array<?> cells = (Array<?>) field(actor, "fretCells");
            Array<?> indicators = (Array<?>) field(actor, "stringIndicators");
            Object notPlayed = field(actor, "inactiveRegion");
            StringBuilder frets = new StringBuilder("frets");
            StringBuilder strings = new StringBuilder("strings");
            for (int string = 0; string < 6; string++) {
                String held = "-";
                Array<?> column = (Array<?>) cells.get(string);
                for (int fret = 1; fret <= 4; fret++) {
                    if (((ToggleButton) ((Container<?>) column.get(fret - 1)).getActor()).isChecked()) held = String.valueOf(fret);
                }
                frets.append(' ').append(held);
                Image indicator = (Image) ((Container<?>) indicators.get(string)).getActor();
                boolean silent = ((TextureRegionDrawable) indicator.getDrawable()).getRegion() == notPlayed;
                strings.append(' ').append(silent ? 'x' : 'o');
            }
            String diagram = frets.toString();
            if (((Actor) indicators.get(0)).isVisible()) diagram += ", " + strings;
            for (int fret = 1; fret <= 4; fret++) {
                if (((Actor) field(actor, BARRES[fret - 1])).isVisible()) diagram += ", barre at fret " + fret;
            }
            diagrams.add(diagram);
        }
        return diagrams;
    }

    private static final String[] BARRES = {"barreOne", "barreTwo", "barreThree", "barreFour"};

    /** The sounds that played since the last step: each sound by its file, music as it starts and stops. */
    public List<String> heard() {
        return heard;
    }

    public String describe() {
        if (left) return "screen: the phone's home screen (the app is away)";
        String description = "screen: " + screenName() + "\n  texts: " + texts() + "\n  buttons: " + buttons();
        for (String diagram : diagrams()) description += "\n  diagram: " + diagram;
        if (!heard.isEmpty()) description += "\n  heard: " + heard;
        return description;
    }

    public boolean shows(String text) {
        return texts().contains(text) || buttons().contains(text);
    }

    /**
     * Touches what shows this text or picture, as a finger would: the one on top where several show it,
     * once it stands still, first brought into view by dragging the list or the strip that holds it.
     */
    public void tap(String name) {
        long end = System.nanoTime() + 10_000_000_000L;
        for (int drags = 0, waits = 0; drags < 12 && System.nanoTime() < end; ) {
            Actor target = null, away = null, shown = null;
            for (Actor actor : visibleActors()) {
                if (!name.equals(isButton(actor) ? name(actor) : text(actor)) && !name.equals(picture(actor))) continue;
                if (reachable(actor)) target = actor;
                else if (away == null && actor.getStage() != null && (!onScreen(actor) || scrollPane(actor) != null)) away = actor;
                else if (onScreen(actor)) shown = actor;
            }
            // what shows it on the screen, where nothing that takes touches stands, is touched all the same
            if (target == null && ++waits > 60) target = shown;
            if (target != null) {
                tap(target);
                return;
            }
            if (away == null) {
                // not shown yet, or covered: the finger waits for it
                frame();
                continue;
            }
            // off the screen, or under what stands over the list (its header): dragged into view
            Vector2 at = middle(away);
            float width = away.getStage().getWidth(), height = away.getStage().getHeight();
            drag(at.x < 0 ? "right" : at.x > width ? "left" : at.y < height / 2 ? "up" : "down");
            drags++;
        }
        throw new AssertionError("nothing shows '" + name + "' within reach on " + describe());
    }

    /** Touches the middle of the actor once it stands still on the screen, and lifts the finger. */
    public void tap(Actor actor) {
        // a finger waits for what it touches to come onto the screen and stop moving (a popup sliding or fading in)
        until(() -> actor.getStage() != null && onScreen(actor) && !moving(actor), 15);
        if (actor.getStage() == null) throw new AssertionError("left the screen before the finger reached it: " + actor);
        Vector2 point = screenPoint(actor);
        touch(MotionEvent.ACTION_DOWN, point);
        frames(2);
        touch(MotionEvent.ACTION_UP, point);
        frames(2);
    }

    /** A finger drags across the screen: "left", "right", "up" or "down". */
    public void drag(String direction) {
        float dx = direction.equals("left") ? -40 : direction.equals("right") ? 40 : 0;
        float dy = direction.equals("up") ? -40 : direction.equals("down") ? 40 : 0;
        if (dx == 0 && dy == 0) throw new IllegalArgumentException("no direction: " + direction);
        Vector2 point = new Vector2(384 - dx * 6, 640 - dy * 6);
        touch(MotionEvent.ACTION_DOWN, point);
        for (int i = 0; i < 12; i++) {
            frames(1);
            touch(MotionEvent.ACTION_MOVE, point.add(dx, dy));
        }
        frames(1);
        touch(MotionEvent.ACTION_UP, point);
        settle();
    }

    /** A finger presses on one actor, slides onto another and lifts there. */
    public void drag(Actor from, Actor to) {
        touch(MotionEvent.ACTION_DOWN, screenPoint(from));
        frames(1);
        touch(MotionEvent.ACTION_MOVE, screenPoint(to));
        frames(1);
        touch(MotionEvent.ACTION_UP, screenPoint(to));
        settle();
    }

    /** Touches the cell of this fret (1-4) on this string (1-6, from the left as drawn) of the diagram. */
    public void fret(int fret, int string) {
        GuitarDiagram diagram = diagram();
        Vector2 point = diagram.getStage().stageToScreenCoordinates(diagram.getFretCenterStage(fret, string - 1));
        touch(MotionEvent.ACTION_DOWN, point);
        frames(1);
        touch(MotionEvent.ACTION_UP, point);
        frames(2);
    }

    /** Touches this string (1-6, from the left as drawn) of the diagram, below its board. */
    public void string(int string) {
        tap((Actor) ((Array<?>) field(diagram(), "stringIndicators")).get(string - 1));
    }

    /** A finger sweeps along a fret (1-4) of the diagram, from one string to another (1-6, from the left). */
    public void sweep(int fret, int from, int to) {
        GuitarDiagram diagram = diagram();
        Vector2 point;
        for (int string = from; ; string += Integer.signum(to - from)) {
            point = diagram.getStage().stageToScreenCoordinates(diagram.getFretCenterStage(fret, string - 1));
            touch(string == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, point);
            frames(2);
            if (string == to) break;
        }
        touch(MotionEvent.ACTION_UP, point);
        frames(2);
    }

    /** The chord diagram that takes touches on the screen. */
    private GuitarDiagram diagram() {
        for (Actor actor : visibleActors()) if (actor instanceof GuitarDiagram && actor.getTouchable() != Touchable.disabled) return (GuitarDiagram) actor;
        throw new AssertionError("no chord diagram takes touches on " + describe());
    }

    /** Presses the device's back key. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(2);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /**
     * Runs a file of steps, one a line (README lists them), printing the screen after each once it has
     * settled; following, it waits for more lines as they are written, until a line "end".
     */
    public void run(String stepsFile, boolean follow) throws Exception {
        Device device = this;
        long idle = System.nanoTime();
        for (int next = 0; ; next++) {
            List<String> lines = Files.readAllLines(Paths.get(stepsFile));
            // following, the run waits (the game stands still) for the player to write the next step, up to `end`
            while (follow && next >= lines.size() && System.nanoTime() - idle < 600_000_000_000L) {
                Thread.sleep(200);
                lines = Files.readAllLines(Paths.get(stepsFile));
                device.standStill();
            }
            if (next >= lines.size()) break;
            idle = System.nanoTime();
            String step = lines.get(next).replaceAll("#.*", "").trim();
            if (step.equals("end")) break;
            if (step.isEmpty()) continue;
            String undone = "";
            try {
                device = device.step(step);
            } catch (AssertionError | IllegalArgumentException | IndexOutOfBoundsException e) {
                // as on a phone, a touch on nothing does nothing: the run says so and goes on
                undone = "\n  not done: " + String.valueOf(e.getMessage()).split("\n")[0];
            }
            if (device.screen() != null && !device.left) device.settle();
            System.out.println("> " + step + undone + "\n" + device.describe() + device.phone());
            device.heard.clear();
        }
    }

    /** The game's time and the phone's clock stand still while no frame is drawn: the next frame counts from now. */
    private void standStill() throws ReflectiveOperationException {
        clockAt = System.nanoTime();
        Field lastFrame = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrame.setAccessible(true);
        lastFrame.setLong(graphics, System.nanoTime());
    }

    /** Takes one step; returns the device that shows the app after it (a new launch starts a new process). */
    private Device step(String step) throws Exception {
        String[] words = step.split("\\s+");
        String rest = step.substring(words[0].length()).trim();
        switch (step.startsWith("tap notification ") ? "notification" : step.equals("new phone") ? "new" : words[0]) {
            case "tap": tap(rest); break;
            case "back": back(); break;
            case "wait": waitSeconds(Double.parseDouble(rest)); break;
            case "drag": drag(rest); break;
            case "fret": fret(Integer.parseInt(words[1]), Integer.parseInt(words[2])); break;
            case "string": string(Integer.parseInt(rest)); break;
            case "sweep": sweep(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])); break;
            case "account": account(rest.equals("cancel") ? null : rest); break;
            case "video": video(rest.equals("watch")); break;
            case "ad": closeAd(); break;
            case "consent": consent(ConsentStatus.valueOf(rest.toUpperCase().replace('-', '_'))); break;
            case "leave": leave(); break;
            case "later": later(Double.parseDouble(rest)); break;
            case "launch": return relaunch();
            case "notification": return tapNotification(Integer.parseInt(words[2]));
            case "push": push(rest.split("\\s+(?=[^\\s=]+=)")); break;
            case "new": return newPhone();
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        return this;
    }

    // ---- the phone around the game

    /**
     * What the phone shows around the game since the last step: what the app asked Android to open (a
     * link, the store's page, a share, the account picker, the app closing), an ad over the game, and
     * the notifications that show. Empty where there is none.
     */
    public String phone() {
        noteOpened();
        if (!closed && activity.isFinishing()) {
            closed = true;
            opened.add("the app closes");
        }
        String phone = opened.isEmpty() ? "" : "\n  opened: " + opened;
        opened.clear();
        if (AdsRuntime.getRewardedVideo(activity).isShowing()) phone += "\n  over the game: a rewarded video";
        if (FullScreenAd.getOnScreen() != null && FullScreenAd.getOnScreen().isShowing()) phone += "\n  over the game: an interstitial ad";
        ConsentForm form = ConsentForm.getOnScreen();
        if (form != null) {
            phone += "\n  over the game: the ads' consent form, privacy policy " + form.getPrivacyUrl() + ", options:"
                    + ((Boolean) field(form, "personalizedOption") ? " personalized" : "")
                    + ((Boolean) field(form, "nonPersonalizedOption") ? " non-personalized" : "");
        }
        List<String> notifications = notifications();
        return notifications.isEmpty() ? phone : phone + "\n  notifications: " + notifications;
    }

    /** Notes what the app has asked Android to open since it was last looked at. */
    private void noteOpened() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) opened.add(opening(intent));
    }

    /** The notifications that show, each as its title and text. */
    public static List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification notification : shownNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    private static List<Notification> shownNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** How a phone shows what an intent opens. */
    private static String opening(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_SEND.equals(intent.getAction())) return "share " + intent.getType() + ": " + intent.getStringExtra(Intent.EXTRA_TEXT);
        if (GoogleSignInClient.ACTION_SIGN_IN.equals(intent.getAction())) return "the account picker, offering " + intent.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        if (intent.getData() != null) return "link " + intent.getDataString();
        if (intent.getComponent() != null) return intent.getComponent().getShortClassName();
        return intent.toString();
    }

    /** The account picker that the app started answers with this account, or is cancelled (null). */
    public void account(String account) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        if (picker == null) throw new AssertionError("no account picker shows");
        // a cancelled picker gives nothing back
        Intent answer = account == null ? null : new Intent().putExtras(picker.intent).putExtra(GoogleSignInClient.EXTRA_ACCOUNT, account);
        shadow.receiveResult(picker.intent, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        frames(10);
    }

    /** The rewarded video that plays is watched to its end and closed, or closed before its end. */
    public void video(boolean toTheEnd) {
        RewardedVideo video = AdsRuntime.getRewardedVideo(activity);
        if (!until(video::isShowing, 10)) throw new AssertionError("no video plays");
        if (toTheEnd) {
            video.finishWatching();
            frames(3);
        }
        video.close();
        frames(3);
    }

    /** The interstitial ad over the game is closed. */
    public void closeAd() {
        if (!until(() -> FullScreenAd.getOnScreen() != null && FullScreenAd.getOnScreen().isShowing(), 10)) throw new AssertionError("no ad shows");
        FullScreenAd.getOnScreen().close();
        frames(3);
    }

    /** The user answers the ads' consent form over the game (personalised ads, or non-personalised ones). */
    public void consent(ConsentStatus status) {
        ConsentForm form = ConsentForm.getOnScreen();
        if (form == null) throw new AssertionError("no consent form shows");
        form.choose(status, false);
        frames(3);
    }

    /**
     * The phone's clock moves on this many hours while the app is away: the alarms that fall due go off
     * (and raise their notifications), the others come nearer; the times that the app saved, on the phone
     * and in its cloud saves, lie that much further back. (The app reads the wall clock of this machine,
     * which a step can't move on.)
     */
    public void later(double hours) throws PendingIntent.CanceledException, IOException {
        long away = (long) (hours * 3_600_000);
        SystemClock.sleep(away);
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (!wallClock && alarm.getTriggerAtMs() > SystemClock.elapsedRealtime()) continue;
            alarms.cancel(alarm.operation);
            if (wallClock && alarm.getTriggerAtMs() - away > now) {
                alarms.set(alarm.getType(), alarm.getTriggerAtMs() - away, alarm.operation);
            } else {
                alarm.operation.send();
                ShadowLooper.idleMainLooper();
            }
        }
        if (!left) return;
        for (String name : preferences()) {
            SharedPreferences saved = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = saved.edit();
            for (Map.Entry<String, ?> entry : saved.getAll().entrySet()) {
                if (entry.getValue() instanceof Long && isTimeOfDay((Long) entry.getValue(), now)) {
                    edit.putLong(entry.getKey(), (Long) entry.getValue() - away);
                }
            }
            edit.commit();
        }
        // the cloud saves that it uploaded (4 bytes of version, then the save's JSON)
        try (Stream<Path> saves = Files.walk(new File(app.getFilesDir(), "play_games_stand_in").toPath())) {
            for (Path save : (Iterable<Path>) saves.filter(Files::isRegularFile)::iterator) {
                byte[] data = Files.readAllBytes(save);
                if (data.length <= 4 || data[4] != '{') continue;
                JsonElement json = JsonParser.parseString(new String(data, 4, data.length - 4, StandardCharsets.UTF_8));
                moveTimesBack(json, now, away);
                byte[] moved = json.toString().getBytes(StandardCharsets.UTF_8);
                Files.write(save, ByteBuffer.allocate(4 + moved.length).put(data, 0, 4).put(moved).array());
            }
        } catch (NoSuchFileException e) {
            // no save went up
        }
    }

    /** Whether a number that the app saved is a time of day (within a month of now). */
    private static boolean isTimeOfDay(long value, long now) {
        return Math.abs(value - now) < 30L * 24 * 3_600_000;
    }

    private static void moveTimesBack(JsonElement json, long now, long away) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && isTimeOfDay(value.getAsLong(), now)) {
                    field.setValue(new JsonPrimitive(value.getAsLong() - away));
                } else {
                    moveTimesBack(value, now, away);
                }
            }
        } else if (json.isJsonArray()) {
            for (JsonElement each : json.getAsJsonArray()) moveTimesBack(each, now, away);
        }
    }

    /** The names of the app's own preferences on this phone (not what the stand-ins of servers keep). */
    private static List<String> preferences() {
        List<String> names = new ArrayList<>();
        String[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            String name = file.replaceAll("\\.xml$", "");
            if (!SERVERS.contains(name)) names.add(name);
        }
        return names;
    }

    /**
     * The user taps the notification (1 for the first that shows): what it opens opens, the game in a
     * new process; returns the device that shows the game where it opened.
     */
    public Device tapNotification(int number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shownNotifications().get(number - 1);
        noteOpened();
        notification.contentIntent.send();
        // a notification built to cancel itself goes once tapped
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getNotification() == notification && (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(shown.getTag(), shown.getId());
        }
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ProxyActivity.class.getName())) {
                Robolectric.buildActivity(ProxyActivity.class, intent).setup();
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AndroidLauncher.class.getName())) {
                return relaunch();
            } else {
                opened.add(opening(intent));
            }
        }
        return this;
    }

    /** A push message arrives, its data as "key=value" pairs, as Firebase hands it to the app's messaging service. */
    public static void push(String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "1234567890");
        for (String pair : data) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        Robolectric.buildService(FcmMessageReceiver.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new phone with the same account: the app's local data is gone (its preferences and files, the
     * sign-in with them, its notifications and alarms), while what the servers keep stays (the cloud saves, the published remote
     * config, the purchases); the app is launched on it.
     */
    public Device newPhone() throws InterruptedException {
        if (!left) leave();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : preferences()) app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) alarms.cancel(alarm.operation);
        File[] files = app.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) if (!SERVERS.contains(file.getName())) delete(file);
        return launch();
    }

    /** What the stand-ins of the servers keep on this machine (Play Games' saves, remote config's published values). */
    private static final List<String> SERVERS = Arrays.asList("play_games_stand_in", "firebase_remote_config_server_stand_in");

    private static void delete(File file) {
        File[] inside = file.listFiles();
        if (inside != null) for (File each : inside) delete(each);
        file.delete();
    }

    private void touch(int action, Vector2 point) {
        forgetLooked();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private Vector2 screenPoint(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(middle(actor));
    }

    private List<Actor> visibleActors() {
        List<Actor> actors = new ArrayList<>();
        if (screen() != null) {
            for (Stage stage : stages()) collect(stage.getRoot(), actors);
        }
        return actors;
    }

    /** The actors that show a text (a label, or a word drawn letter by letter), in drawing order. */
    private List<Actor> readable() {
        List<Actor> readable = new ArrayList<>();
        for (Actor actor : visibleActors()) {
            if (text(actor) == null) continue;
            boolean inWord = false;
            for (Actor at = actor.getParent(); at != null && !inWord; at = at.getParent()) inWord = word(at) != null;
            if (!inWord) readable.add(actor);
        }
        return readable;
    }

    /** The text that the actor shows by itself: a label's, or a word's drawn letter by letter; null for others. */
    private static String text(Actor actor) {
        if (actor instanceof Label) {
            String text = ((Label) actor).getText().toString();
            // the font's colour markup is not shown
            if (((Label) actor).getStyle().font.getData().markupEnabled) text = text.replaceAll("\\[(#[0-9a-fA-F]{3,8}|[A-Za-z_]*)]", "");
            return text.isEmpty() ? null : text;
        }
        return word(actor);
    }

    /** A word drawn letter by letter: a row whose children each show one letter (with its shadow, in a stack). */
    private static String word(Actor actor) {
        if (!(actor instanceof HorizontalGroup || actor instanceof Table) || actor instanceof Button) return null;
        StringBuilder word = new StringBuilder();
        for (Actor child : ((Group) actor).getChildren()) {
            String letter = letter(child);
            if (letter == null) return null;
            word.append(letter);
        }
        return word.length() > 1 ? word.toString() : null;
    }

    private static String letter(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().length == 1 ? ((Label) actor).getText().toString() : null;
        if (actor instanceof Container) return ((Container<?>) actor).getActor() == null ? null : letter(((Container<?>) actor).getActor());
        if (!(actor instanceof Stack) || ((Stack) actor).getChildren().size == 0) return null;
        String letter = letter(((Stack) actor).getChildren().first());
        for (Actor layer : ((Stack) actor).getChildren()) if (letter == null || !letter.equals(letter(layer))) return null;
        return letter;
    }

    /**
     * Where a finger sees the actor, in stage coordinates: the middle of the text or picture that names
     * it (a button may place them by padding, apart from its bounds, or have no size of its own).
     */
    private static Vector2 middle(Actor actor) {
        Actor face = actor;
        boolean button = isButton(actor);
        String name = button ? name(actor) : null;
        List<Actor> inside = new ArrayList<>();
        collect(actor, inside);
        for (Actor shown : inside) {
            // what holds a button is touched on that button
            if (!button && shown != actor && isButton(shown)) return middle(shown);
            if (button && shown != actor && (name.equals(text(shown)) || name.equals(picture(shown)))) {
                face = shown;
                break;
            }
        }
        return face.localToStageCoordinates(new Vector2(face.getWidth() / 2, face.getHeight() / 2));
    }

    /** The scrolling list that holds the actor, or null. */
    private static ScrollPane scrollPane(Actor actor) {
        for (Actor at = actor.getParent(); at != null; at = at.getParent()) if (at instanceof ScrollPane) return (ScrollPane) at;
        return null;
    }

    /** Whether the middle of the actor is on the screen. */
    private static boolean onScreen(Actor actor) {
        if (actor.getStage() == null) return false;
        Vector2 middle = middle(actor);
        return middle.x >= 0 && middle.y >= 0 && middle.x <= actor.getStage().getWidth() && middle.y <= actor.getStage().getHeight();
    }

    /** Whether a finger on the actor's middle touches it (or what holds it, or what takes its touches), and not something over it. */
    private static boolean reachable(Actor actor) {
        if (!onScreen(actor)) return false;
        Vector2 middle = middle(actor);
        Actor hit = actor.getStage().hit(middle.x, middle.y, true);
        return hit != null && (hit.isDescendantOf(actor) || hit.isAscendantOf(actor) || handler(hit) != null && handler(hit) == handler(actor));
    }

    /** What takes the touches that reach the actor: the nearest of it and what holds it that listens for them. */
    private static Actor handler(Actor actor) {
        for (Actor at = actor; at != null && at.getParent() != null; at = at.getParent()) {
            if (at instanceof Button || at.getListeners().size > 0 || at.getCaptureListeners().size > 0) return at;
        }
        return null;
    }

    /** Whether the actor, or what holds it, moves (an endless animation, such as a pulse, aside). */
    private static boolean moving(Actor actor) {
        for (Actor at = actor; at != null; at = at.getParent()) if (acting(at)) return true;
        return false;
    }

    /**
     * Whether the game is about to change the screen: an actor of it, shown or hidden, runs a timed action
     * (an endless one aside), or one of libGDX's timers runs a task within 5 seconds (a repeating one aside).
     */
    private boolean busy() {
        for (Stage stage : stages()) if (busy(stage.getRoot())) return true;
        Object thread = field(Timer.class, "thread");
        if (thread == null) return false;
        long soon = System.nanoTime() / 1_000_000 + 5000;
        synchronized (field(Timer.class, "threadLock")) {
            for (Object timer : (Array<?>) field(thread, "instances")) {
                for (Object task : (Array<?>) field(timer, "tasks")) {
                    if ((Integer) field(task, "repeatCount") >= 0 && (Long) field(task, "executeTimeMillis") < soon) return true;
                }
            }
        }
        return false;
    }

    private static boolean busy(Actor actor) {
        if (acting(actor)) return true;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if (busy(child)) return true;
        return false;
    }

    private static boolean acting(Actor actor) {
        for (Action action : actor.getActions()) {
            if (!(action instanceof RepeatAction && ((RepeatAction) action).getCount() == RepeatAction.FOREVER)) return true;
        }
        return false;
    }

    private static void collect(Actor actor, List<Actor> into) {
        if (!actor.isVisible()) return;
        into.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, into);
        }
    }

    /** Whether each actor looked at since the last frame is a button, and its name: the screen stays the same within a frame. */
    private static final Map<Actor, Boolean> buttonsLooked = new IdentityHashMap<>();
    private static final Map<Actor, String> namesLooked = new IdentityHashMap<>();

    private static void forgetLooked() {
        buttonsLooked.clear();
        namesLooked.clear();
    }

    /** A button: what takes touches by itself (a button, or an actor with listeners) and shows a name, holding no other such. */
    private static boolean isButton(Actor actor) {
        if (!buttonsLooked.containsKey(actor)) buttonsLooked.put(actor, lookIsButton(actor));
        return buttonsLooked.get(actor);
    }

    private static boolean lookIsButton(Actor actor) {
        if (actor instanceof ScrollPane || actor.getParent() == null || name(actor) == null) return false;
        if (!(actor instanceof Button || actor.getListeners().size > 0 || actor.getCaptureListeners().size > 0)) return false;
        return !(actor instanceof Group) || !holdsButton((Group) actor);
    }

    private static boolean holdsButton(Group group) {
        for (Actor child : group.getChildren()) {
            if (child.isVisible() && (isButton(child) || child instanceof Group && holdsButton((Group) child))) return true;
        }
        return false;
    }

    /** A button's name: the first text it shows, or the name of its picture where it shows none. */
    private static String name(Actor actor) {
        if (!namesLooked.containsKey(actor)) namesLooked.put(actor, lookName(actor));
        return namesLooked.get(actor);
    }

    private static String lookName(Actor actor) {
        List<Actor> inside = new ArrayList<>();
        collect(actor, inside);
        for (Actor shown : inside) {
            String text = text(shown);
            if (text != null) return text;
        }
        String picture = pictureName(actor);
        return picture == null ? null : "[" + picture + "]";
    }

    /** "[name]" of the picture that the actor itself shows, or null. */
    private static String picture(Actor actor) {
        String name = actor instanceof Image ? pictureName(actor) : null;
        return name == null ? null : "[" + name + "]";
    }

    /** The atlas region that the actor, or the first picture inside it, shows. */
    private static String pictureName(Actor actor) {
        Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable()
                : actor instanceof Button && ((Button) actor).getStyle() != null ? ((Button) actor).getStyle().up : null;
        if (drawable instanceof TextureRegionDrawable && ((TextureRegionDrawable) drawable).getRegion() instanceof TextureAtlas.AtlasRegion) {
            return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (!child.isVisible()) continue;
                String name = pictureName(child);
                if (name != null) return name;
            }
        }
        return null;
    }

    /** The field of this name of the object, or of the class where the object is a class (a static field). */
    private static Object field(Object object, String name) {
        if (!(object instanceof Class)) return PracticeTest.field(object, name);
        try {
            Field field = ((Class<?>) object).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
