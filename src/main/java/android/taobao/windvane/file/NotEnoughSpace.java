package android.taobao.windvane.file;

/**
 * Thrown when the disk has too little usable space for a write.
 */
public class NotEnoughSpace extends Exception {

    public NotEnoughSpace(String message) {
        super(message);
    }
}
