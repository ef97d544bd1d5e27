/*
 * Runs process() on the held InstallationTask when executed; every kind takes the same path, so
 * kind only tells instances apart.
 */
package app.installation;

public final class CallbackRunnable implements Runnable {
   public final int kind;
   public final InstallationTask target;

   public CallbackRunnable(InstallationTask target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            this.target.process();
            return;
         default:
            this.target.process();
            return;
      }
   }
}
