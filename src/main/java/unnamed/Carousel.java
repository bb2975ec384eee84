/*
 * Pairs two label items as a two-way switch. The second item sits offset from the first: sideways
 * when orientation is 1, and below when it is 0 or 2. It shows the first item's image turned half
 * a circle. A key press lights one item, dims the other, notifies the optional callback and
 * reports the direction to the screen listener as 0 up, 1 down, 2 left or 3 right. After 200 time
 * units with no key press, both items go dim. update also reports when it next needs a call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Carousel extends MenuItem implements Selectable {
   private LabelItem primaryItem;
   private LabelItem secondaryItem;
   private Navigable callback;
   private int orientation;
   private int offset;
   private int idleTicks;

   /**
    * Orientation 2 places the second item below, as orientation 0 does, but onBind makes it answer
    * both the vertical and horizontal keys.
    */
   public Carousel(int id, Menu owner, int x, int y, int anchor, int orientation, int offset, Navigable listener) {
      super(id, owner, x, y);
      this.orientation = orientation;
      this.offset = offset;
      this.callback = listener;
      this.primaryItem = new LabelItem(0, owner, x, y, null, anchor);
      this.secondaryItem = new LabelItem(0, owner, x + (this.orientation == 1?this.offset:0), y + (this.orientation != 0 && this.orientation != 2?0:this.offset), null, anchor);
      this.selectable = false;
      this.layoutAnchor();
   }

   public final void setX(int value) {
      super.setX(value);
      this.primaryItem.setX(value);
      // This must match the constructor: only orientation 1 shifts the second item sideways.
      this.secondaryItem.setX(value + (this.orientation == 1?this.offset:0));
      this.layoutAnchor();
   }

   public final void setY(int value) {
      super.setY(value);
      this.primaryItem.setY(value);
      // Orientations 0 and 2 shift the second item down by offset, while orientation 1 keeps both
      // items on the same row.
      this.secondaryItem.setY(value + (this.orientation != 0 && this.orientation != 2?0:this.offset));
      this.layoutAnchor();
   }

   /**
    * For orientation 1, the source is first turned 270 degrees into a new image with width and
    * height swapped. The second item always gets that source turned a further 180 degrees, so the
    * pair point in opposite directions.
    */
   public final void setImages(boolean focused, Image image) {
      Image source = image;
      if(this.orientation == 1) {
         Image rotated;
         (rotated = Image.createImage(image.getHeight(), image.getWidth())).getGraphics().drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, 0, 0, 20);
         source = rotated;
      }

      Image mirrored;
      (mirrored = Image.createImage(source.getWidth(), source.getHeight())).getGraphics().drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT180, 0, 0, 20);
      // The focused flag chooses whether the pair replaces the lit images or the plain ones; each
      // call sets only one of these pairs.
      if(focused) {
         this.primaryItem.setFocusImage(source);
         this.secondaryItem.setFocusImage(mirrored);
      } else {
         this.primaryItem.setNormalImage(source);
         this.secondaryItem.setNormalImage(mirrored);
      }

      this.layoutAnchor();
   }

   /**
    * Left is tested before right and returns early, so holding both keys lights the second item.
    * In orientation 2, an up or down press and a sideways press in the same call both take effect.
    */
   public final void onBind(KeyState keys) {
      if(this.orientation == 0 || this.orientation == 2) {
         if(keys.isDown()) {
            this.stepForward();
         } else if(keys.isUp()) {
            this.stepBack();
         }
      }

      if(this.orientation == 1 || this.orientation == 2) {
         if(keys.isLeft()) {
            if(this.callback != null) {
               this.callback.onLeft();
            }

            // Every key action clears the idle count that update uses to dim both items.
            this.idleTicks = 0;
            this.secondaryItem.onEnter();
            this.primaryItem.onExit();
            Screen.getListener().select(this.scene.getScreenId(), this.scene.getMenuId(), super.itemId, 2, this);
            return;
         }

         if(keys.isRight()) {
            if(this.callback != null) {
               this.callback.onRight();
            }

            this.idleTicks = 0;
            this.primaryItem.onEnter();
            this.secondaryItem.onExit();
            Screen.getListener().select(this.scene.getScreenId(), this.scene.getMenuId(), super.itemId, 3, this);
         }
      }

   }

   private void stepForward() {
      if(this.callback != null) {
         this.callback.onDown();
      }

      this.idleTicks = 0;
      this.secondaryItem.onEnter();
      this.primaryItem.onExit();
      Screen.getListener().select(this.scene.getScreenId(), this.scene.getMenuId(), super.itemId, 1, this);
   }

   private void stepBack() {
      if(this.callback != null) {
         this.callback.onUp();
      }

      this.idleTicks = 0;
      this.primaryItem.onEnter();
      this.secondaryItem.onExit();
      Screen.getListener().select(this.scene.getScreenId(), this.scene.getMenuId(), super.itemId, 0, this);
   }

   protected final void updateFrame() {
      this.layoutAnchor();
   }

   /**
    * Returns the smallest wait asked for by this control and its two items. Example: once idle
    * time reaches 200 the control's own limit drops to 50, and if the items ask for 80 and
    * Integer.MAX_VALUE, 50 is returned. Only a key press clears idleTicks, so every later update
    * dims both items again.
    */
   public final int update(int elapsed) {
      int limit = Integer.MAX_VALUE;
      this.idleTicks += elapsed;
      if(this.idleTicks >= 200) {
         this.primaryItem.onExit();
         this.secondaryItem.onExit();
         limit = 50;
      }

      int itemLimit;
      if((itemLimit = this.primaryItem.update(elapsed)) < limit) {
         limit = itemLimit;
      }

      int secondLimit;
      if((secondLimit = this.secondaryItem.update(elapsed)) < limit) {
         limit = secondLimit;
      }

      return limit;
   }

   public final void paint(Graphics g) {
      if(!super.enabled) {
         return;
      }

      this.primaryItem.paint(g);
      this.secondaryItem.paint(g);
   }

   /**
    * Focus changes go to the callback. It must also be a MenuItem, or the cast fails.
    */
   public final void onEnter() {
      if(this.callback != null) {
         ((MenuItem)this.callback).onEnter();
      }

   }

   public final void onExit() {
      if(this.callback != null) {
         ((MenuItem)this.callback).onExit();
      }

   }

   /**
    * These fixed answers give this control status 0 and tag -2, with no activation and no text
    * entry.
    */
   public final int getStatus() {
      return 0;
   }

   public final int getTag() {
      return -2;
   }

   public final boolean activate() {
      return false;
   }

   public final boolean handleTextInput() {
      return false;
   }
}
