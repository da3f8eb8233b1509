/*
 * A CancellationException that keeps a transient owner reference and always carries an empty stack
 * trace, so building and throwing it records no frames.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException
    extends CancellationException {
   public final transient Object owner;

   public FlowAbortException(FlowOwner owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public final Throwable fillInStackTrace() {
      setStackTrace(new StackTraceElement[0]);
      return this;
   }

}
