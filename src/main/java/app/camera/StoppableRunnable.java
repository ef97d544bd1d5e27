/*
 * Base for cooperative worker loops: kill only raises a volatile flag, and a loop notices it at
 * its next checkKilled call, which throws InterruptedException naming the runnable by name and
 * tag.
 */
package app.camera;

public abstract class StoppableRunnable implements Runnable {
    public String name = "";
    public String tag = "";
    public volatile boolean killed = false;
    public int priority = 1;

    public void kill() {
        this.killed = true;
    }

    public boolean checkKilled() throws InterruptedException {
        if (this.killed) {
            throw new InterruptedException("CamRunnable " + toString() + " killed");
        }
        return false;
    }

    public String toString() {
        return this.name + "::" + this.tag;
    }
}
