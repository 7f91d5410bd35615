/*
 * Runs one of two actions on a shared DeferredActions object. Opcode 0 calls execute, and every
 * other value calls complete.
 */
package unnamed;

public final class DeferredRunnable implements DeferredTask {
   public final int opcode;
   public final DeferredActions actions;

   public DeferredRunnable(DeferredActions actions, int opcode) {
      this.opcode = opcode;
      this.actions = actions;
   }

   @Override
   public final void run() {
      switch (this.opcode) {
         case 0:
            this.actions.execute();
            break;
         default:
            this.actions.complete();
      }
   }
}
