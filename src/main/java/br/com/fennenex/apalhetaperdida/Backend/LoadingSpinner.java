/*
 * Shows a 380-pixel image that turns a full circle every second inside this Table. showOn adds a
 * background table and then this spinner to a stage, and schedules them to remove themselves after
 * 30 seconds, after which onFinished runs. remove cancels the pending task and takes the
 * background along, so an early remove never runs onFinished. remove uses the timer that showOn
 * creates, so showOn must come first.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;

import br.com.fennenex.apalhetaperdida.MainGame;

public class LoadingSpinner extends Table {

    private Table parentTable;
    private int size = 380;

    private Timer hideTimer;

    private Container<Image> spinnerContainer;
    private Runnable onFinished;

    public LoadingSpinner(Table background, Runnable onFinished) {
        MainGame mainGame = MainGame.getInstance();

        // Cria Container
        TextureRegion tr = new TextureRegion(mainGame.getAssets().get("images/rotate-loading.png", Texture.class));
        tr.getTexture().setFilter(TextureFilter.Linear,TextureFilter.Linear);
        spinnerContainer = new Container<>(new Image(tr));
        spinnerContainer.setSize(size,size);
        spinnerContainer.setTransform(true);
        // Centre origin, so the rotation turns around the middle of the image.
        spinnerContainer.setOrigin(size/2, size/2);

        spinnerContainer.addAction(Actions.forever(Actions.rotateBy(-360f, 1f)));

        // Adiciona o container à tabela
        addActor(spinnerContainer);

        // Salva referencias
        this.parentTable = background;
        this.onFinished = onFinished;
    }

    /**
     * Preferred width and height both report size, so a layout gives the spinner a 380 by 380
     * cell.
     */
    @Override
    public float getPrefHeight() {
        return size;
    }

    @Override
    public float getPrefWidth() {
        return size;
    }

    public void showOn(Stage stage)
    {
        // The background is added first, so it is drawn under the spinner.
        stage.addActor(parentTable);
        stage.addActor(this);

        hideTimer = new Timer();
        // The delay is given in seconds: 30.
        hideTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.log("LOADIMAGE","SELFREMOVE");
                LoadingSpinner.this.remove();
                if(onFinished != null)
                    onFinished.run();
            }
        }, 30);
    }

    @Override
    public boolean remove() {
        // Clearing the timer stops the scheduled task, so a manual remove does not lead to a
        // second remove or an onFinished call.
        hideTimer.clear();
        parentTable.remove();
        return super.remove();
    }
}
