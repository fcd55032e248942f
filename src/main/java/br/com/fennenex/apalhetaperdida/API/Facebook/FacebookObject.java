/*
 * Represents a Graph API user or friend record (id, name, picture data) and loads its profile
 * picture as a Pixmap. requestPixmap first tries a local file named by the id. If that load
 * throws, it fetches the picture URL over HTTP, with this object as the response listener. A
 * successful response is decoded on the render thread, passed to every registered listener, and
 * saved as PNG under the id, so later calls use the local copy. A listener added after the picture
 * exists is notified at once.
 */
package br.com.fennenex.apalhetaperdida.API.Facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class FacebookObject implements Net.HttpResponseListener {
    private String id;
    private String name;
    private FacebookPicture picture;
    private Pixmap picPixmap;

    /**
     * Notified with this object each time a pixmap is loaded, from disk or from the network.
     * Membership is checked by identity, so one listener instance is held at most once.
     */
    private Array<onPictureDownloaded> listeners = new Array<onPictureDownloaded>();

    public FacebookObject(){ }

    private void requestPixmapFromUrl(String url){
        if(url != null) {
            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
            httpRequest.setUrl(url);
            httpRequest.setContent(null);
            Gdx.net.sendHttpRequest(httpRequest, this);
        }
    }

    public void addListener(onPictureDownloaded listener){
        if(!listeners.contains(listener, true)) {
            // A late listener gets the already-loaded picture immediately, then stays registered
            // for any later loads.
            if(picPixmap != null){
                listener.onPictureDownloaded(this);
            }
            listeners.add(listener);
        }
    }
    @Override
    public void cancelled() {
        Gdx.app.log("Facebook Object", "Pic request cancelled");
    }

    @Override
    public void failed(Throwable t) {
        Gdx.app.log("Facebook Object", "Pic request failed");
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public FacebookPicture getPicture() { return picture; }

    public Pixmap getPicturePixmap(){
        return picPixmap;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // Responses other than 200 are dropped silently: no pixmap is set and no listener is
        // called.
        if(httpResponse.getStatus().getStatusCode() == 200){
            final byte[] rawImageBytes = httpResponse.getResult();
            // The body bytes are read here on the network thread. Decoding, listener calls and the
            // file write run on the render thread through postRunnable.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    picPixmap = new Pixmap(rawImageBytes, 0, rawImageBytes.length);
                    if(listeners != null) {
                        for(onPictureDownloaded listener : listeners){
                            listener.onPictureDownloaded(FacebookObject.this);
                        }
                    }

                    // Written under the id in local storage, the same file requestPixmap reads
                    // with Gdx.files.local(id), so the next request skips the network.
                    String filePath = Gdx.files.getLocalStoragePath() + id;
                    PixmapIO.writePNG(new FileHandle(filePath), picPixmap);
                }
            });
        }
    }

    public void removeListener(onPictureDownloaded listener){
        listeners.removeValue(listener, true);
    }

    public void requestPixmap(){
        // Without picture data there is no URL to fall back to, so nothing happens and no listener
        // is called.
        if(picture != null){
            try {
                //Already stored locally
                picPixmap = new Pixmap(Gdx.files.local(id));

                for(onPictureDownloaded listener : listeners){
                    listener.onPictureDownloaded(this);
                }

            }catch(GdxRuntimeException e){
                // Pixmap loading throws GdxRuntimeException when the local file is missing or
                // unreadable, and that is the cue to download it.
                requestPixmapFromUrl(picture.getData().getUrl());
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(FacebookPicture picture) {
        this.picture = picture;
    }

    /**
     * Callback for a finished picture load; it receives the object whose pixmap is now set.
     */
    public interface onPictureDownloaded{
        void onPictureDownloaded(FacebookObject object);
    }
}
