package br.com.fennenex.apalhetaperdida;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's display and touch screen: launches AndroidLauncher under Robolectric, does
 * the GL thread's part (surface created and changed, then one frame at a time), reads what the current
 * screen shows, and touches it through libGDX's view as a finger would.
 */
public class Device {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0 stand-in"
                    : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
    /** The time one frame stands for. */
    private static final long FRAME_MILLIS = 16;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;

    private Device(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) Gdx.graphics;
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, 768, 1280);
    }

    /** Launches the app in a new process as its launcher icon does, and draws frames until the screen after loading shows. */
    public static Device launch() {
        newProcess();
        // MediaPlayer's shadow asks to be told what each sound file holds: an hour of silence (a looping
        // track that ends every few frames floods the main looper with its restarts).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Device device = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
        device.until(() -> device.screen() != null && !device.screenName().equals("LoadingScreen"), 60);
        device.settle();
        return device;
    }

    /** Leaves the app as the user does, then launches it again in a new process; what the app saved stays. */
    public Device relaunch() throws InterruptedException {
        leave();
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
            while (!left.get()) {
                graphics.onDrawFrame(GL);
                SystemClock.sleep(FRAME_MILLIS);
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

    /** Draws one frame, after the main thread has run what was posted to it. */
    public void frame() {
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(FRAME_MILLIS);
        graphics.onDrawFrame(GL);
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

    /** Draws frames until the screen takes input again (its animations done), for at most 5 seconds. */
    public void settle() {
        frames(5);
        until(() -> Gdx.input.getInputProcessor() != null, 5);
        frames(5);
    }

    /** The texts that the screen shows, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Actor actor : visibleActors()) {
            if (!(actor instanceof Label) || ((Label) actor).getText().length == 0) continue;
            String text = ((Label) actor).getText().toString();
            // a button's highlight repeats its label's text
            if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text)) texts.add(text);
        }
        return texts;
    }

    /** The buttons that the screen shows: each by its text, or by its picture's name where it has no text. */
    public List<String> buttons() {
        List<String> buttons = new ArrayList<>();
        for (Actor actor : visibleActors()) {
            if (isButton(actor)) buttons.add(buttonName(actor));
        }
        return buttons;
    }

    public String describe() {
        return "screen: " + screenName() + "\n  texts: " + texts() + "\n  buttons: " + buttons();
    }

    public boolean shows(String text) {
        return texts().contains(text) || buttons().contains(text);
    }

    /** Touches the middle of the button with this text (or picture name), as a finger would. */
    public void tap(String name) {
        for (Actor actor : visibleActors()) {
            if (isButton(actor) && buttonName(actor).equals(name)) {
                // a finger touches the text it reads (padding may set a button's text apart from its bounds)
                Label label = findLabel(actor);
                tap(label != null ? label : actor);
                return;
            }
        }
        throw new AssertionError("no button '" + name + "' on " + describe());
    }

    public void tap(Actor actor) {
        // a finger waits for what it touches to stop moving (a popup sliding or fading in)
        until(() -> !moving(actor), 1);
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        touch(MotionEvent.ACTION_DOWN, point);
        frames(2);
        touch(MotionEvent.ACTION_UP, point);
        frames(2);
    }

    /** Presses the device's back key. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(2);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** Runs a file of steps, one a line ("tap TEXT", "back", "wait SECONDS"), printing the screen after each. */
    public void run(String stepsFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(stepsFile))) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) continue;
            if (step.startsWith("tap ")) tap(step.substring(4).trim());
            else if (step.equals("back")) back();
            else if (step.startsWith("wait ")) waitSeconds(Double.parseDouble(step.substring(5).trim()));
            else throw new IllegalArgumentException("unknown step: " + step);
            settle();
            System.out.println("> " + step + "\n" + describe());
        }
    }

    private void touch(int action, Vector2 point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private List<Actor> visibleActors() {
        List<Actor> actors = new ArrayList<>();
        if (screen() != null) {
            for (Stage stage : stages()) collect(stage.getRoot(), actors);
        }
        return actors;
    }

    private static boolean moving(Actor actor) {
        for (Actor at = actor; at != null; at = at.getParent()) {
            if (at.hasActions()) return true;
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

    private static boolean isButton(Actor actor) {
        return actor.getTouchable() == Touchable.enabled && (actor instanceof Button || actor.getListeners().size > 0 && !(actor instanceof Group && ((Group) actor).getChildren().size > 3));
    }

    private static String buttonName(Actor actor) {
        Label label = findLabel(actor);
        if (label != null) return label.getText().toString();
        String picture = pictureName(actor);
        if (picture != null) return "[" + picture + "]";
        return "[" + (actor.getName() != null ? actor.getName() : actor.getClass().getSimpleName()) + "]";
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
                String name = pictureName(child);
                if (name != null) return name;
            }
        }
        return null;
    }

    private static Label findLabel(Actor actor) {
        if (!actor.isVisible()) return null;
        if (actor instanceof Label) return (Label) actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Label label = findLabel(child);
                if (label != null) return label;
            }
        }
        return null;
    }
}
