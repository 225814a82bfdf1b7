package unnamed;

/**
 * Page index plus its owning scene; pageData is filled in by lookup.
 */
public final class PageRef {
   public int pageIndex;
   public ItemDef pageData;
   public Scene owner;

   public PageRef(Scene owner, int index) {
      this.owner = owner;
      this.pageIndex = index;
   }
}
