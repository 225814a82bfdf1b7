/*
 * Mutable boolean holder; setValue returns the value it assigned, and flip inverts it.
 */
package unnamed;

public class Toggle {
   public boolean value;

   public boolean isValue() {
      return this.value;
   }

   public boolean setValue(boolean value) {
      return this.value = value;
   }

   public void flip() {
      this.value = !this.value;
   }
}
