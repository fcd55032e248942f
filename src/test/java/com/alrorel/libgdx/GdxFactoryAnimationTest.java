/*
 * Checks GdxFactory from loading to playback. Class setup swaps the global Gdx application,
 * graphics and GL for proxies, then loads the skeleton and atlas once into a shared factory.
 * Teardown clears the factory and restores the saved globals. Each test builds its own armature,
 * moves it only through advanceTime, and then reads bone and slot world transforms, slot alpha and
 * the playing and completed flags. The expected numbers follow from the resources under
 * /alrorel/icon/.
 */
package com.alrorel.libgdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrorel.armature.Armature;
import com.alrorel.armature.Bone;
import com.alrorel.armature.Slot;
import com.alrorel.geom.Transform;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads a three-bone skeleton (root, arm, hand holding the slot "pick") and its atlas through
 * GdxFactory, and plays its 1 s clip "swing": the arm moves 30 px and turns 90 degrees at 0.5 s,
 * and ends 60 px out with no turn. The GPU is a plain stand-in that answers every call with zero.
 */
public class GdxFactoryAnimationTest {
    private static final float EPS = 1e-3f;
    private static GdxFactory factory;
    private static Application app;
    private static Graphics graphics;
    private static GL20 gl;

    @BeforeClass
    public static void loadSkeleton() throws Exception {
        GdxNativesLoader.load();
        app = Gdx.app;
        graphics = Gdx.graphics;
        gl = Gdx.gl;
        // Every call on these proxies does nothing and returns a default, so loading the atlas
        // image needs no window or GL context.
        Gdx.app = device(Application.class);
        Gdx.graphics = device(Graphics.class);
        Gdx.gl = Gdx.gl20 = device(GL20.class);

        factory = new GdxFactory();
        factory.loadAlroRelData(resource("icon_ske.json"), "icon");
        factory.loadTextureAtlas(resource("icon_tex.json"), resource("icon_tex.png"), "icon");
    }

    @AfterClass
    public static void clearFactory() {
        factory.clear(true);
        Gdx.app = app;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
    }

    @Test
    public void playsSwingToItsEnd() {
        Armature armature = factory.buildArmature("icon");
        Slot pick = armature.getSlot("pick");
        assertNotNull(pick);
        assertNotNull(((GdxSlot) pick).getTextureDisplay());
        assertPosition(armature.getBone("hand").global, 30, 0);

        armature.getAnimation().play("swing", 1);
        armature.advanceTime(0.25f);
        // 0.25 s plus 0.25 s lands exactly on the 0.5 s keyframe.
        armature.advanceTime(0.25f);

        // The second keyframe: the hand hangs 20 px below the turned arm at (40, 0).
        Bone arm = armature.getBone("arm");
        assertPosition(arm.global, 40, 0);
        assertEquals(Math.PI / 2, arm.global.getRotation(), EPS);
        assertPosition(pick.global, 40, 20);
        assertEquals(Math.PI / 2, pick.global.getRotation(), EPS);
        // Alpha runs from 1 at the start, as the backward test shows, to 0 at the end, so 0.5 s
        // gives 0.5.
        assertEquals(0.5f, pick.getColorTransform().alphaMultiplier, EPS);
        // The 16x8 image is drawn from its corner: the centre pivot (8, 4) turned by 90 degrees.
        assertPosition(((GdxSlot) pick).getTextureDisplay().getTransform(), 44, 12);
        assertTrue(armature.getAnimation().isPlaying());
        assertFalse(armature.getAnimation().isCompleted());

        // 0.5 + 0.6 = 1.1 s passes the 1 s end of the single play, so the clip completes and holds
        // its last pose instead of wrapping.
        armature.advanceTime(0.6f);
        assertTrue(armature.getAnimation().isCompleted());
        assertFalse(armature.getAnimation().isPlaying());
        // The arm's rest x of 10 plus 60 is 70, and the unturned 20 px hand offset puts the slot
        // at (90, 0).
        assertPosition(pick.global, 90, 0);
        assertEquals(0.0f, pick.global.getRotation(), EPS);
        assertEquals(0.0f, pick.getColorTransform().alphaMultiplier, EPS);
    }

    @Test
    public void negativeTimeScalePlaysBackwards() {
        Armature armature = factory.buildArmature("icon");
        // Set before play, which reads timeScale to start a backward clip at its 1 s end.
        armature.getAnimation().timeScale = -1;
        armature.getAnimation().play("swing", 1);

        armature.advanceTime(0.5f);
        assertPosition(armature.getBone("hand").global, 40, 20);

        // Backward time totals 1.1 s and goes past 0, so the clip completes on its first pose:
        // hand at rest, alpha 1.
        armature.advanceTime(0.6f);
        assertTrue(armature.getAnimation().isCompleted());
        assertPosition(armature.getBone("hand").global, 30, 0);
        assertEquals(1.0f, armature.getSlot("pick").getColorTransform().alphaMultiplier, EPS);
    }

    private static void assertPosition(Transform transform, float x, float y) {
        assertEquals(x, transform.x, EPS);
        assertEquals(y, transform.y, EPS);
    }

    private static FileHandle resource(String name) throws Exception {
        // new File(URI) takes only file: URIs, so the resources must lie on disk rather than
        // inside a jar.
        return new FileHandle(new File(GdxFactoryAnimationTest.class.getResource("/alrorel/icon/" + name).toURI()));
    }

    /** An interface whose every method returns zero, false or null. */
    private static <T> T device(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    Class<?> returnType = method.getReturnType();
                    // A one-element array of a primitive type holds that type's default (0, 0.0f,
                    // false), which Array.get returns boxed; void and reference returns give null.
                    return returnType.isPrimitive() && returnType != void.class
                            ? Array.get(Array.newInstance(returnType, 1), 0) : null;
            }
        }));
    }
}
