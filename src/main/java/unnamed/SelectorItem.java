/*
 * Draws a label with a square marker to its left. The marker grows toward a larger size while
 * focused and shrinks toward half that size otherwise, by one pixel per update call. The layout
 * frame is measured from the upper-case text while focused and from the text as given otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectorItem extends LabelItem {
   private String upperLabel;
   private String label;
   private int animWidth;
   private int selectedWidth;
   private int unselectedWidth;
   private int anchorOffset;

   public SelectorItem(int id, Menu menu, int x, int y, String text, int anchor) {
      super(id, menu, x, y, text, anchor);
      this.animWidth = 0;
      // The large size is rounded down to an even number: a font height of 16 gives (16 - 6) / 2
      // << 1 = 10, which makes the small size 5. The marker size starts at 0, so it grows over the
      // first updates.
      this.selectedWidth = (font.getHeight() - 4 - 2) / 2 << 1;
      this.unselectedWidth = this.selectedWidth / 2;
      this.anchorOffset = this.selectedWidth;
   }

   public final void setText(String text) {
      this.upperLabel = text.toUpperCase();
      this.label = text;
      super.setText(text);
      this.updateFrame();
   }

   public final void onEnter() {
      super.onEnter();
      this.updateFrame();
   }

   public final void onExit() {
      super.onExit();
      this.updateFrame();
   }

   protected final void updateFrame() {
      // The frame is left unchanged until the font and both forms of the label are set.
      if(font != null && this.upperLabel != null && this.label != null) {
         this.frameWidth = font.stringWidth(this.focused?this.upperLabel:this.label);
         this.frameHeight = font.getHeight() - 4;
      }

      this.layoutAnchor();
   }

   /**
    * Returns 50 while the marker is still changing size, and Integer.MAX_VALUE once it has reached
    * its target.
    */
   public final int update(int elapsed) {
      boolean animating = false;
      int target = 0;
      if(this.focused && this.animWidth != this.selectedWidth) {
         animating = true;
         target = this.selectedWidth;
      }

      if(!this.focused && this.animWidth != this.unselectedWidth) {
         animating = true;
         target = this.unselectedWidth;
      }

      if(animating) {
         this.animWidth += this.animWidth < target?1:-1;
         return 50;
      } else {
         return Integer.MAX_VALUE;
      }
   }

   public final void paint(Graphics g) {
      g.setColor(currentColor);
      int textHeight = font.getHeight() - 4;
      // The square is centred vertically on the text, and its centre stays 5 plus half the large
      // size to the left of x while it grows or shrinks.
      g.drawRect(this.x - 5 - (this.anchorOffset >> 1) - (this.animWidth >> 1), this.y + (textHeight >> 1) - (this.animWidth >> 1), this.animWidth, this.animWidth);
      if(this.text != null) {
         g.setFont(font);
         g.setColor(this.currentColor);
         g.drawString(this.text, this.x, this.y, this.anchorFlags);
      }

   }
}
