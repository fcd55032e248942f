package app.core;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.BaseScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.drawable.FadeDrawable;
import app.drawable.LoadingBarDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Loading screen that drives the game's AssetManager and shows its progress, then restores the
 * game state after a short delay once everything is loaded.
 */
public class LoadingScreen extends BaseScreen {
    // Time before exiting LoadingScreen in ms, providing some time to instantiate assets using GPU
    private static final float EXIT_FILLED_DELAY = 800f;

    private boolean exitScheduled = false, assetsLoaded = false, loadComplete = false;
    private AssetManager assets;
    private MainGame game = MainGame.getInstance();
    private Table root;
    private LoadingBarDrawable progressBar;
    /**
     * progress is the bar target in 0..1; progressWeight caps how far raw asset progress can move
     * the bar in the current phase.
     */
    private float progress, progressWeight;

    public LoadingScreen() {
        // Mode declares only the background texture to be used
        super.setMode(TextureAsset.LOADSCREEN);

        // Create viewport
        OrthographicCamera camera = new OrthographicCamera();
        ExtendViewport viewport = new ExtendViewport(768f, 1280f, camera);

        // Root table holds the background and the loading bar
        stage = new Stage();
        root = new Table();
        root.setFillParent(true);
        stage.addActor(root);
        stage.setViewport(viewport);

        // This weight is used to transform loading progress to screen progress
        progressWeight = 0.5f;
    }

    /**
     * Called every frame from render; assets and progressBar are set in show, so show must run
     * before the first render.
     */
    private void updateLoading(float delta) {
        // exitScheduled keeps this branch to a single run, so only one exit timer is ever created.
        if (loadComplete && !exitScheduled) {
            // Once loading is complete, wait a moment for GPU data to be loaded, then exit
            exitScheduled = true;
            new Timer().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    game.restoreGameState(false);
                    // Disposing here nulls the stage, which is why render and updateLoading check
                    // stage for null.
                    dispose();
                }
            }, EXIT_FILLED_DELAY / 1000f); // Convert to seconds
        } else if (!loadComplete) {
            // Make sure the sound singletons exist while loading
            SoundCache.getInstance();
            SoundManager.getInstance();

            // Loads for up to 32 ms per frame so the bar keeps animating while assets stream in.
            assets.update(32);
        }

        // Update the progress bar and it's weight in the real progress
        progress = assets.getProgress() * progressWeight;
        // The bar reaches 1 only at weight 1.0 with all assets loaded, so fonts and world data
        // always load before completion.
        if (progress >= 1) {
            loadComplete = true;
        } else if (progress >= 0.75f) {
            // Runs on every frame the bar sits between 0.75 and 1, not only once.
            game.loadWorldData();
            progressWeight = 1.0f;
        } else if (progress >= 0.5f) {
            // Instantiate all fonts in order to load them to gpu
            FontCache.getInstance().loadAll();
            progressWeight = 0.75f;
        }
        progressBar.setTarget(progress);

        // Update the stage
        if (stage != null) stage.act(delta);
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
            stage = null;
            // Clears the loading assets inside the null check, so a second dispose does nothing.
            game.getLoadingAssets().clear();
        }
    }

    @Override
    public void hide() {} // Do nothing

    @Override
    public void pause() {} // Do nothing

    @Override
    public void render(float delta) {
        updateLoading(delta);
        if (stage != null) stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {} // Do nothing

    @Override
    public void show() {
        // The bar target resets to zero, but the weight keeps its last value.
        progress = 0; // Reset the loading progress if screen is shown again

        // Empty the input processor to avoid buffering touches
        Gdx.input.setInputProcessor(null);

        // The drawables and the assets reference are built once, so showing the screen again
        // reuses them.
        if (!assetsLoaded) {
            // Get the assets
            AssetManager loadingAssets = game.getLoadingAssets();
            Texture bg = loadingAssets.get("backgrounds/background_assets.png", Texture.class);
            TextureAtlas loadingTextures = loadingAssets.get("images/loading_textures.atlas",
                    TextureAtlas.class);
            TextureAtlas.AtlasRegion back = loadingTextures.findRegion("loading_back");
            TextureAtlas.AtlasRegion upper = loadingTextures.findRegion("loading_upper");
            TextureAtlas.AtlasRegion fill = loadingTextures.findRegion("loading_fill");

            // Create drawables
            root.setBackground(new FadeDrawable(new TextureRegion(bg),
                    0.4f, Palette.terracotta));
            progressBar = new LoadingBarDrawable(back, upper, fill);

            // Create the image actor and put it in the container
            Image img = new Image(progressBar);
            Container container = new Container<>(img);
            container.align(Align.center);

            // Add all to the root table
            root.add(container);

            assets = game.getAssets();

            assetsLoaded = true;
        }
    }

    @Override
    public boolean isAnimating() { return true; }
}
