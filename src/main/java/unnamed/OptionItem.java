package unnamed;

/**
 * A menu item showing one of several choices; left and right change the choice while it has the
 * focus, and the listener is told the new choice.
 */
public final class OptionItem extends LabelItem {

    private String[] choices;
    private int selected;

    public OptionItem(int kind, Menu menu, int x, int y, int anchor, String[] choices) {
        // The label starts on the first choice, so an empty array throws here.
        super(kind, menu, x, y, choices[0], anchor);
        this.choices = choices;
    }

    public final void onBind(KeyState keys) {
        if (focused && (keys.isLeft() || keys.isRight())) {
            // Adds length - 1 rather than subtracting 1 so the sum never goes negative: with 3
            // choices, left from 0 gives (0 + 2) % 3 = 2.
            setSelected((selected + (keys.isRight() ? 1 : choices.length - 1)) % choices.length);
            Screen.getListener().select(scene.getScreenId(), scene.getMenuId(), itemId, selected, this);
        }
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * No range check: choice outside 0..length-1 makes the array access throw.
     */
    public final void setSelected(int choice) {
        selected = choice;
        setText(choices[choice]);
    }
}
