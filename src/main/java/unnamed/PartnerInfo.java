package unnamed;

/**
 * Texts of the current partner shown on the 同伴 tab.
 *
 * Filled by {@link Hero#setPartner(String, String, String)}, drawn by
 * {@link Hero#renderPartner} and saved with the hero.
 */
public final class PartnerInfo {

   /** Partner name, drawn centred above the other texts. */
   private String name;
   /** First text block under the name. */
   private String title;
   /** Second text block under the title. */
   private String note;

   /**
    * Creates a partner record.
    *
    * @param name partner name
    * @param title first text block
    * @param note second text block
    */
   public PartnerInfo(String name, String title, String note) {
      // This shares set so both paths assign the same fields. Values are stored as given,
      // including null.
      this.set(name, title, note);
   }

   /**
    * Replaces all three texts.
    *
    * @param name partner name
    * @param title first text block
    * @param note second text block
    */
   public final void set(String name, String title, String note) {
      this.name = name;
      this.title = title;
      this.note = note;
   }

   public final String getName() {
      return this.name;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getNote() {
      return this.note;
   }
}
