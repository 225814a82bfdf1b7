package unnamed;

/**
 * Holds one pending and one ready quaternion per owner. The add methods copy into these fixed
 * objects rather than queueing, so each call overwrites the previous value.
 */
public final class PendingQueues
{
   public boolean active;
   public int count;
   public int index;
   public Quaternion pending;
   public Quaternion ready;
   public Driver owner;
   
   public PendingQueues(Driver owner)
   {
       this.owner = owner;
       this.pending = new Quaternion();
       this.ready = new Quaternion();
   }

   public final void addToPending(Quaternion q)
   {
       this.pending.copyFrom(q);
   }

   public final void addToReady(Quaternion q)
   {
       this.ready.copyFrom(q);
   }
}
