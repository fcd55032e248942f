package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import app.core.LoadingScreen;
import br.com.fennenex.apalhetaperdida.BaseScreen;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;

/**
 * Keeps two screens: currentScreen drawn on top and nextScreen drawn beneath it. Hiding a screen
 * here never disposes it; only dispose() does.
 */
public abstract class BaseGame implements ApplicationListener {

    // Tela renderizada na frente
    protected BaseScreen currentScreen;

    // Tela renderizada por baixo da currentScreen
    protected BaseScreen nextScreen;

    /**
     * Esconde a nextScreen, move a currentScreen para nextScreen e limpa a currentScreen
     */
    private void promoteNextScreen() {
        if (nextScreen != null)
            nextScreen.hide();
        nextScreen = currentScreen;
        currentScreen = null;
    }


    /**
     * Retorna a tela renderizada por baixo da currentScreen
     * @return A nextScreen
     */
    public BaseScreen getNextScreen() {
        return nextScreen;
    }

    /**
     * Retorna a tela renderizada na frente
     * @return A currentScreen
     */
    public BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Avança as telas passando null como nova nextScreen
     */
    public void clearScreens() {
        advanceScreen(null);
    }

    /**
     * Esconde a currentScreen, move a nextScreen para currentScreen e define a newScreen como nextScreen
     * @param newScreen A nova nextScreen
     */
    public void advanceScreen(BaseScreen newScreen) {
        if (currentScreen != null)
            currentScreen.hide();
        currentScreen = nextScreen;
        nextScreen = newScreen;
    }

    @Override
    public void dispose() {
        if (currentScreen != null) {
            currentScreen.dispose();
            currentScreen = null;
        }
        if (nextScreen != null) {
            nextScreen.dispose();
            nextScreen = null;
        }
    }

    /**
     * Esconde a nextScreen atual e define o objeto como nextScreen
     */
    public void setNextScreen(BaseScreen screen) {
        if (this.nextScreen != null)
            this.nextScreen.hide();
        this.nextScreen = screen;
    }

    /**
     * Joga o objeto no jogo. Se adiantScreens = false, esconde a currentScreen sem promovê-la para nextScreen
     */
    public void setCurrentScreen(BaseScreen screen, boolean adiantScreens) {
        if (this.currentScreen != null) {
            if (adiantScreens)
                promoteNextScreen();    //Move a currentScreen para nextScreen
            else
                this.currentScreen.hide();    //Somente esconde a currentScreen e não a destrói
        }

        //Depois de tratar a currentScreen antiga, o novo screen assume
        // a função de currentScreen.
        this.currentScreen = screen;
        // Inicializa tela nova
        if (this.currentScreen != null) {
            this.currentScreen.show();
            // Resized right away so the new screen lays out for the current window size before its
            // first render.
            this.currentScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    @Override
    public void pause() {

        if (currentScreen != null)
            currentScreen.pause();
        if (nextScreen != null)
            nextScreen.pause();

    }

    @Override
    public void render() {

        // Renderiza a nextScreen por baixo da currentScreen, exceto quando
        // a nextScreen está animando e a currentScreen está em STEADY_FRONT
        if (nextScreen != null) {
            // Assumes currentScreen is not null whenever nextScreen is animating; otherwise this
            // dereference throws.
            if (!nextScreen.isAnimating() || currentScreen.getAnimation() != AnimationPhase.STEADY_FRONT)
                nextScreen.render(Gdx.graphics.getDeltaTime());
        }

        //Renderiza a currentScreen por cima da nextScreen
        if (currentScreen != null)
            currentScreen.render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(int width, int height) {


        if (currentScreen != null)
            currentScreen.resize(width, height);
        // A LoadingScreen kept beneath is not resized.
        if (nextScreen != null && !(nextScreen instanceof LoadingScreen))
            nextScreen.resize(width, height);

    }

    @Override
    public void resume() {


        if (currentScreen != null)
            currentScreen.resume();
        if (nextScreen != null)
            nextScreen.resume();

    }
}
