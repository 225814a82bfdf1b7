package unnamed;

/**
 * One recorded step of a driver's trail: its position, orientation, motion sequence and speed
 * scale, and whether the sequence changed at this step. The setters copy into fixed objects, so
 * each call overwrites the previous value.
 */
public final class PendingQueues
{
   public boolean sequenceChanged;
   public int sequence;
   public int speedScale;
   public Quaternion position;
   public Quaternion orientation;
   public Driver owner;
   
   public PendingQueues(Driver owner)
   {
       this.owner = owner;
       this.position = new Quaternion();
       this.orientation = new Quaternion();
   }

   public final void setPosition(Quaternion q)
   {
       this.position.copyFrom(q);
   }

   public final void setOrientation(Quaternion q)
   {
       this.orientation.copyFrom(q);
   }
}
