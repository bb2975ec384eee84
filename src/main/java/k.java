/*
 * Scans whitespace-separated text for the record whose "screen" header matches the wanted screen
 * id and index, then builds that screen from the words up to "end". load finds the header, read
 * handles each keyword and item builds one menu item for any other word. text, number and next all
 * take words from the shared stream field. Java evaluates arguments left to right, so the order of
 * number() and text() calls in each constructor call is the order of the words in the data.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import unnamed.AssetLoader;
import unnamed.Carousel;
import unnamed.SlideEffect;
import unnamed.MenuItem;
import unnamed.LabelItem;
import unnamed.Menu;
import unnamed.Navigable;
import unnamed.OptionItem;
import unnamed.Screen;
import unnamed.ScreenLoader;
import unnamed.ScrollingText;
import unnamed.SelectorItem;
import unnamed.TrackPreview;
import unnamed.StringTable;
import unnamed.TextInputMenu;
import unnamed.TextLabel;
import unnamed.ValueRowList;
import unnamed.ViewportInfo;
import unnamed.WrappedText;

/**
 * Reads a screen from interface.240x320.db: text, words split by white space, '#' starts a
 * comment. A record runs from "screen id index" to "end"; index -1 holds the screen's own font,
 * colours and soft keys, any other index one menu and its items, added in order. Texts are
 * StringTable keys, "-" for none; numbers may be written in hex as 0x...
 */
public class k extends ScreenLoader
{
  /**
   * Set by load and read only by next, so each helper call takes the next word of the data.
   */
  private DataInputStream in;

  public void load(DataInputStream stream, Screen screen, int screenId, int index) throws IOException
  {
    in = stream;
    String word;
    while ((word = next()) != null)
    {
      // The && operators short-circuit, so a header whose id does not match leaves its index word
      // to be read as an ordinary word by the loop. If no record matches, load returns and the
      // screen is left unchanged.
      if (word.equals("screen") && number() == screenId && number() == index)
      {
        read(screen, index);
        return;
      }
    }
  }

  private void read(Screen screen, int index) throws IOException
  {
    Menu menu = null;
    String word;
    // next returns null at the end of the data, so the record must close with "end" before the
    // data runs out.
    while (!(word = next()).equals("end"))
    {
      if (word.equals("font"))
      {
        screen.setFont(number(), number(), number());
      }
      else if (word.equals("color"))
      {
        screen.setTextColor(number());
      }
      else if (word.equals("softkey"))
      {
        screen.setSoftKey(number(), number(), number(), number(), number());
      }
      else if (word.equals("soft"))
      {
        screen.setSoftKeyLabel(number(), text(), number());
      }
      else if (word.equals("menu"))
      {
        // focus, action, slide and every item, text included, go through menu, so a "menu" line
        // must come before them. A second "menu" line replaces the content, and the items after it
        // go to the new menu.
        menu = new Menu(screen, index);
        screen.setContent(menu);
      }
      else if (word.equals("focus"))
      {
        menu.setFocusColor(number());
      }
      else if (word.equals("action"))
      {
        menu.setSoftKeyAction(number());
      }
      else if (word.equals("slide"))
      {
        // The items come in from the left; SlideEffect enables them once there.
        menu.setScroller(new SlideEffect(menu, number(), null));
        // Only the items added so far are disabled; items listed after "slide" stay enabled.
        for (int i = 0; i < menu.items.size(); i++)
        {
          menu.getItem(i).setEnabled(false);
        }
      }
      else
      {
        // Any other keyword names an item type; item throws IOException for a type it does not
        // know.
        menu.addItem(item(word, screen, menu));
      }
    }
  }

  private MenuItem item(String type, Screen screen, Menu menu) throws IOException
  {
    if (type.equals("text"))
    {
      // "text" has its own layout: two numbers, a text key and one more number, with no kind.
      return new TextLabel(screen, number(), number(), text(), number());
    }
    // Every other type begins with kind, x and y.
    int kind = number();
    int x = number();
    int y = number();
    if (type.equals("label") || type.equals("entry"))
    {
      String text = text();
      int anchor = number();
      // "entry" takes the same words as "label", and both end with a tag number.
      LabelItem label = type.equals("label") ? new LabelItem(kind, menu, x, y, text, anchor) : new SelectorItem(kind, menu, x, y, text, anchor);
      label.setTag(number());
      return label;
    }
    if (type.equals("wrap"))
    {
      return new WrappedText(kind, menu, x, y, text(), number(), number(), number());
    }
    if (type.equals("scroll"))
    {
      return new ScrollingText(kind, menu, x, y, text(), number(), number(), number(), number());
    }
    if (type.equals("option"))
    {
      int anchor = number();
      // A count comes first, then that many text keys; "2 A B" gives two choices, looked up from A
      // and B.
      String[] choices = new String[number()];
      for (int i = 0; i < choices.length; i++)
      {
        choices[i] = text();
      }
      return new OptionItem(kind, menu, x, y, anchor, choices);
    }
    if (type.equals("preview"))
    {
      // The last word is passed as it is, not looked up as a text key.
      return new TrackPreview(kind, menu, x, y, number(), next());
    }
    if (type.equals("carousel"))
    {
      int anchor = number();
      int orientation = number();
      int offset = number();
      int listenerIndex = number();
      // listenerIndex points to an item already added to this menu, and that item must implement
      // Navigable; a negative index gives no listener.
      Carousel carousel = new Carousel(kind, menu, x, y, anchor, orientation, offset, listenerIndex < 0 ? null : (Navigable) menu.getItem(listenerIndex));
      String image = next();
      // "-" means no arrow; otherwise one image serves both directions.
      if (!image.equals("-"))
      {
        Image arrow = (Image) AssetLoader.load(image);
        carousel.setImages(false, arrow);
        carousel.setImages(true, arrow);
      }
      return carousel;
    }
    if (type.equals("viewport"))
    {
      return new ViewportInfo(kind, menu, x, y, number(), number());
    }
    if (type.equals("table"))
    {
      return new ValueRowList(kind, menu, x, y, number(), number(), number(), null);
    }
    if (type.equals("input"))
    {
      return new TextInputMenu(kind, menu, x, y, number(), number(), number(), number(), number(), number(), number());
    }
    throw new IOException("unknown item " + type);
  }

  private String text() throws IOException
  {
    String key = next();
    return key.equals("-") ? null : StringTable.get(key);
  }

  private int number() throws IOException
  {
    String word = next();
    if (word.startsWith("0x"))
    {
      // Parsed as a long and then narrowed so values with the top bit set still fit. For example,
      // 0xFFFFFFFF parses to 4294967295 and narrows to -1, where Integer.parseInt would throw.
      return (int) Long.parseLong(word.substring(2), 16);
    }
    return Integer.parseInt(word);
  }

  /** The next word, or null at the end of the data. */
  private String next() throws IOException
  {
    StringBuffer word = new StringBuffer();
    try
    {
      while (true)
      {
        // Any byte at or below a space (space, tab, CR, newline) separates words.
        char c = (char) in.readByte();
        if (c == '#')
        {
          // Skips the rest of the line; a comment that runs to the end of the data ends in the
          // EOFException caught below.
          while (in.readByte() != '\n')
          {
          }
        }
        else if (c > ' ')
        {
          word.append(c);
        }
        else if (word.length() > 0)
        {
          return word.toString();
        }
      }
    }
    catch (EOFException e)
    {
      // A word cut off by the end of the data is still returned; every later call then returns
      // null.
      return word.length() > 0 ? word.toString() : null;
    }
  }
}
