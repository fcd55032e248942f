package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundle of actors positioned at the stage center plus an offset.
 */
public class ActorBundle {

    /**
     * Null only if the list constructor was given null; the null checks below guard that case,
     * while addActor and getActor do not.
     */
    private List<Actor> actors;
    private Stage stage;
    private float offsetX, offsetY;
    private Vector2 center;

    /**
     * Wraps one actor in a new list. Each actor's origin goes to the middle of its content area so
     * scale and rotation actions pivot there.
     */
    public ActorBundle(Actor mainActor, Vector2 stageSize, float offsetX, float offsetY) {

        actors = new ArrayList<Actor>();
        actors.add(mainActor);

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        center = new Vector2(stageSize.x / 2, stageSize.y / 2);

        // Groups draw children without their own scale or rotation unless transform is on.
        if (mainActor instanceof Group)
            ((Group) mainActor).setTransform(true);

        if (mainActor instanceof Container) {
            // Origin sits at the centre of the padded content. Example: width 200, padLeft 20,
            // padRight 40 gives content width 140 and origin x 20 + 70 = 90.
            float width = mainActor.getWidth() - ((Container) mainActor).getPadLeft() - ((Container) mainActor).getPadRight();
            float height = mainActor.getHeight() - ((Container) mainActor).getPadBottom() - ((Container) mainActor).getPadTop();
            mainActor.setOrigin(((Container) mainActor).getPadLeft() + (width / 2), ((Container) mainActor).getPadBottom() + (height / 2));
        }
        else if (mainActor instanceof Table) {
            float width = mainActor.getWidth() - ((Table) mainActor).getPadLeft() - ((Table) mainActor).getPadRight();
            float height = mainActor.getHeight() - ((Table) mainActor).getPadBottom() - ((Table) mainActor).getPadTop();
            mainActor.setOrigin(((Table) mainActor).getPadLeft() + (width / 2), ((Table) mainActor).getPadBottom() + (height / 2));
        }
        else
            mainActor.setOrigin(mainActor.getWidth() / 2, mainActor.getHeight() / 2);
    }

    /**
     * Keeps the caller's list itself, so later adds and removes change that list too. A null list
     * throws in the loop below.
     */
    public ActorBundle(List<Actor> actors, Vector2 stageSize, float offsetX, float offsetY) {

        for (Actor actor : actors) {
            if (actor instanceof Group)
                ((Group) actor).setTransform(true);
            if (actor instanceof Container) {
                float width = actor.getWidth() - ((Container) actor).getPadLeft() - ((Container) actor).getPadRight();
                float height = actor.getHeight() - ((Container) actor).getPadBottom() - ((Container) actor).getPadTop();
                actor.setOrigin(((Container) actor).getPadLeft() + (width / 2), ((Container) actor).getPadBottom() + (height / 2));
            }
            else if (actor instanceof Table) {
                float width = actor.getWidth() - ((Table) actor).getPadLeft() - ((Table) actor).getPadRight();
                float height = actor.getHeight() - ((Table) actor).getPadBottom() - ((Table) actor).getPadTop();
                actor.setOrigin(((Table) actor).getPadLeft() + (width / 2), ((Table) actor).getPadBottom() + (height / 2));
            }
            else
                actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        }

        this.actors = actors;

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // This centre is the full stage size, not half as in the other constructor. Only
        // updatePosition or setCenter, which addToStage calls, halves it.
        this.center = new Vector2(stageSize.x, stageSize.y);
    }

    /**
     * Adds the same action to every Actor on the bundle.
     *
     * @param action to be added to all Actors on the bundle
     * @return true if the bundle has an actor list, false otherwise
     */
    public boolean addActionToAll(Action action) {

        if (actors != null) {
            for (Actor actor : actors) {
                // The same Action object is handed to every actor.
                actor.addAction(action);
            }
            return true;
        }

        return false;
    }

    /**
     * Add a List of actions to actors stored on bundle. Each action on the actions List is assigned to the corresponding Actor on the actors List
     *
     * @param actions List of actions to be added to Actors on the bundle
     * @return true if the bundle has an actor list, false otherwise
     */
    public boolean addActions(List<Action> actions) {

        boolean allActionsAdded = false;
        if (actors != null) {
            // Pairs actions with actors by index and stops at the shorter list; surplus entries on
            // either side are ignored. Returns true even when the sizes differ.
            for (int i = 0; i < actors.size() && i < actions.size(); i++) {
                actors.get(i).addAction(actions.get(i));
            }
            allActionsAdded = true;
        }

        return allActionsAdded;
    }

    /**
     * Add an Actor to the bundle.
     *
     * @param actor to be added
     */
    public void addActor(Actor actor) {
        // Throws if the bundle was built from a null list.
        actors.add(actor);

        if(actor instanceof Group)
            ((Group) actor).setTransform(true);
        if(actor instanceof Container) {
            float width = actor.getWidth() - ((Container) actor).getPadLeft() - ((Container) actor).getPadRight();
            float height = actor.getHeight() - ((Container) actor).getPadBottom() - ((Container) actor).getPadTop();
            actor.setOrigin(((Container) actor).getPadLeft() + (width / 2), ((Container) actor).getPadBottom() + (height / 2));
        } else if(actor instanceof Table) {
            float width = actor.getWidth() - ((Table) actor).getPadLeft() - ((Table) actor).getPadRight();
            float height = actor.getHeight() - ((Table) actor).getPadBottom() - ((Table) actor).getPadTop();
            actor.setOrigin(((Table) actor).getPadLeft() + (width / 2), ((Table) actor).getPadBottom() + (height / 2));
        } else
            actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
    }

    public void clearAllActions() {
        if (actors != null)
            for (Actor actor : actors)
                actor.clearActions();
    }

    public List<Actor> getActors() {
        return actors;
    }

    public Actor getActor(int i) {
        Actor actor = null;
        // Returns null for an index past the end. A negative index reaches actors.get and throws.
        if (i < actors.size())
            actor = actors.get(i);

        return actor;
    }

    public boolean isOnStage() {
        // Set only by addToStage and cleared only by removeFromStage; removeActor does not touch
        // it.
        return this.stage != null;
    }

    /**
     * Remove an actor from this bundle and from its parent.
     *
     * @param actor to be removed from the bundle
     */
    public void removeActor(Actor actor) {
        if (actor != null) {
            actor.remove();
            if (actors != null)
                actors.remove(actor);
        }
    }

    /**
     * Removes the actors from the stage in case is on a stage
     *
     * @return true if actors had been removed from stage, false otherwise
     */
    public boolean removeFromStage() {

        if (actors != null) {
            for (Actor actor : actors) {
                if (actor.getStage() != null)
                    actor.remove();
            }
            // Cleared even when no actor was on a stage.
            stage = null;
            return true;
        }
        return false;
    }

    /**
     * Takes y first, then x, the reverse of the constructors.
     */
    public void setOffset(float offsetY, float offsetX) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void updatePosition(Vector2 stageSize) {

        setCenter(stageSize);

        if(actors != null) {
            for(Actor actor : actors) {
                // Centres each actor on its own full size, padding included, not on the origin set
                // in the constructors.
                actor.setPosition(
                        center.x + offsetX - (actor.getWidth() / 2),
                        center.y + offsetY - (actor.getHeight() / 2)
                );
            }
        }
    }

    /**
     * Recomputes the center from the given stage size.
     *
     * @param stageSize size of the stage
     */
    public void setCenter(Vector2 stageSize) {
        center.set(stageSize.x / 2, stageSize.y / 2);
    }
    /**
     * Try to add actors to a stage.
     *
     * @param stage to where actors may be added to
     * @return true if all actors had been added to stage, false otherwise
     */
    public boolean addToStage(Stage stage) {

        // Positions are computed from the viewport world size before the actors are added.
        Vector2 stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        updatePosition(stageSize);

        boolean addedAllActors = false;

        if (actors != null) {
            for (Actor actor : actors) {
                stage.addActor(actor);
            }
            this.stage = stage;
            addedAllActors = true;
        }
        return addedAllActors;
    }

    /**
     * Apply to all actors the visibility option.
     *
     * @param isVisible set to the actors on the bundle
     */
    public void setAllVisible(boolean isVisible) {
        if (actors != null){
            for (Actor actor : actors) {
                actor.setVisible(isVisible);
            }
        }
    }
}
