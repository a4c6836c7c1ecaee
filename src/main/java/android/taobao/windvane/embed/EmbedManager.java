/*
 * Keeps the single IEmbed implementation for the process in a singleton created lazily with
 * double-checked locking.
 */
package android.taobao.windvane.embed;

public class EmbedManager {

    private static EmbedManager instance;

    public static EmbedManager getInstance() {
        if (instance == null) {
            synchronized (EmbedManager.class) {
                if (instance == null) {
                    instance = new EmbedManager();
                }
            }
        }
        return instance;
    }

    private IEmbed embedImpl;

    public void setEmbedImpl(IEmbed embedImpl) {
        this.embedImpl = embedImpl;
    }

    /**
     * Null until setEmbedImpl is called; each later call replaces the stored value.
     */
    public IEmbed getEmbedImpl() {
        return embedImpl;
    }

}
