/*
 * Stand-in for a phone's camera (see Manager): a player whose VideoControl snapshot is a
 * generated 160x120 PNG picture.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {

    private int state = UNREALIZED;

    public Object initDisplayMode(int mode, Object arg) {
        return new StringItem(null, "[camera]");
    }

    /**
     * The imageType is ignored: this stub always returns a plain gray 160x120 PNG, while a real
     * MMAPI camera encodes a captured frame in the requested format.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state != STARTED) {
            throw new MediaException("camera not started");
        }
        try {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 160, 120);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/rgb";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events are ever sent, unlike MMAPI players.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }
}
