// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): shared helpers and enums.
package com.alrorel.core;

import java.util.List;

public final class AlroRel {

    public enum ActionType { PLAY }

    public enum ArmatureType { NONE, ARMATURE, MOVIE_CLIP, STAGE }

    public enum BlendMode { NORMAL, ADD }

    public enum DisplayType { IMAGE, ARMATURE, MESH, BOUNDING_BOX }

    public enum PixelFormat { RGBA8888, RGBA4444, RGB565, RGB888 }

    private AlroRel() {
    }

    /** A Java assertion: it throws only where assertions are enabled (-ea), as in tests. */
    public static void gdxAssert(boolean condition, String message) {
        assert condition : message;
    }

    /** Cuts the list down to size, or pads it with value up to size. */
    public static <T> void resizeList(List<T> list, int size, T value) {
        while (list.size() > size) {
            list.remove(list.size() - 1);
        }
        while (list.size() < size) {
            list.add(value);
        }
    }
}
