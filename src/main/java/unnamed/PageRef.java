package unnamed;

/**
 * Page index plus its owning scene; item is filled in by lookup.
 */
public final class PageRef {
   public int pageIndex;
   public ItemDef item;
   public Scene owner;

   public PageRef(Scene owner, int index) {
      this.owner = owner;
      this.pageIndex = index;
   }
}
