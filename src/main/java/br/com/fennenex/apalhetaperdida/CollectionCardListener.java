/*
 * On a collection card tap, schedules a delayed selection of the instructor at index.
 */
package br.com.fennenex.apalhetaperdida;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;

/**
 * Collection card tap handler; the selectable gate drops taps while a selection is still waiting
 * to run.
 */
class CollectionCardListener extends ChangeListener {

    final InstructorSelectScreen screen;
    final int index;

    CollectionCardListener(InstructorSelectScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Clearing selectable closes the gate for every card until the screen sets it true again;
        // this listener never does.
        if(this.screen.selectable) {
            this.screen.selectable = false;
            // Waits 0.35 seconds so the button's press animation can play before the selection
            // changes.
            Timer.schedule(new CollectionCardTask(this), 0.35F);
        }

    }
}
