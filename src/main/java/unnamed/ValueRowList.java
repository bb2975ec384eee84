/*
 * Builds a selectable table of rows from game data. Mode 3 shows a header row of titles plus five
 * record rows for one of three tracks, mode 2 shows standings ranked by points, and mode 1 shows
 * finish times. Each row is a horizontal MenuList of LabelItems placed one font height below the
 * previous row. The list never sets a gap on itself, so it stays in vertical mode and MenuList
 * routes left and right to the overridden selectNext and selectPrevious. adjustValue switches the
 * track and rebuilds the rows below the header.
 */
package unnamed;

public final class ValueRowList extends MenuList {
    /**
     * Column titles for each mode, looked up through StringTable when the class is loaded.
     */
    private static final String[] labelsA = { StringTable.get("M61"), StringTable.get("M62"), StringTable.get("M63") };

    private static final String[] labelsB = { StringTable.get("M61"), StringTable.get("M62"), StringTable.get("M63") };

    private static final String[] labelsC = { StringTable.get("M61"), StringTable.get("M62"), StringTable.get("M64") };

    private static final String[] labelsD = { StringTable.get("M65"), StringTable.get("M62"), StringTable.get("M66"), StringTable.get("M63") };

    /**
     * Chooses which table is built; it is fixed at construction.
     */
    private int mode;

    /**
     * Optional per-column steps handed to each row's setGaps; when null, every row uses the evenly
     * divided gap.
     */
    private int[] gaps2;

    /**
     * Track whose records mode 3 shows. It starts at 0 and adjustValue keeps it within 0 to 2.
     */
    private int track;

    public ValueRowList(final int kind, final Menu scene, final int x, final int y, final int rows, final int visibleRows, final int mode, final int[] gaps) {
        super(kind, scene, x, y, visibleRows, true);

        this.mode = mode;
        this.gaps2 = gaps;

        // Modes above 3 fall back to the mode 3 titles.
        final String[] labels = this.mode == 0 ? labelsA : this.mode == 1 ? labelsB : this.mode == 2 ? labelsC : this.mode == 3 ? labelsD : labelsD;

        // Splits 240 into one more part than there are columns, so 3 titles give 60 and 4 titles
        // give 48.
        final int gap = 0xF0 / (labels.length + 1);

        int cumulative = this.y;

        // In mode 3, item 0 stays painted as a header while the rows scroll.
        setHeaderFlag(this.mode == 3);

        final int count = GameConfig.carSlots;

        // Mode 3 adds the title row as item 0, then five data rows for the current track.
        if (this.mode == 3) {
            final MenuList header = new MenuList(0x0, this.scene, this.gaps2 == null ? gap : this.gaps2[0], cumulative, labels.length, false);
            if (this.gaps2 == null) header.setFixedGap(gap);
            else header.setGaps(this.gaps2);

            for (int i = 0; i < labels.length; i++) header.addItem(new LabelItem(i, this.scene, this.x, this.y, labels[i], 0x11));

            addItem(header);

            // The record rows start from the header's y, each one font height lower than the row
            // before.
            buildRows(0x5, this.track, cumulative, gap);
        } else if (this.mode == 2) {
            final int itemsPerRow = labelsC.length;

            final int[] scores = new int[count];
            final int[] names = new int[count];

            // sortByPoints fills names with ids for getDriverName and fills scores with points,
            // both in sorted order. Row i shows rank i+1, the driver for names[i] and scores[i].
            GameFlow.sortByPoints(count, names, scores);

            final MenuList[] rows3 = new MenuList[count];

            for (int i = 0; i < count; i++) {
                // Each row sits one font height below the previous one, starting from the list's y.
                cumulative += getFont().getHeight();

                rows3[i] = new MenuList(i + 1, this.scene, gap, cumulative, itemsPerRow, false);
                rows3[i].setFixedGap(gap);

                String text = null;

                for (int j = 0; j < itemsPerRow; j++) {
                    switch (j) {
                        case 0:
                            text = String.valueOf(i + 1);
                            break;
                        case 1:
                            text = GameConfig.getDriverName(names[i]);
                            break;
                        case 2:
                            text = "" + scores[i];
                    }
                    rows3[i].addItem(new LabelItem(j, this.scene, this.x, this.y, text, 0x11));
                }

                addItem(rows3[i]);
            }
        } else {
            final MenuList[] rowList = new MenuList[count];

            for (int i = 0; i < count; i++) {
                cumulative += getFont().getHeight();

                rowList[i] = new MenuList(i + 1, this.scene, this.gaps2 == null ? gap : this.gaps2[0], cumulative, labels.length, false);
                if (this.gaps2 == null) rowList[i].setFixedGap(gap);
                else rowList[i].setGaps(this.gaps2);

                switch (this.mode) {
                    case 1:
                        // Only mode 1 fills these rows, with rank, driver name and formatted
                        // finish time looked up through getOrder(i). prepareRanking runs again for
                        // each row before those lookups.
                        GameConfig.prepareRanking();

                        for (int j = 0; j < labels.length; j++) {
                            String value = null;

                            switch (j) {
                                case 0:
                                    value = String.valueOf(i + 1);
                                    break;
                                case 1:
                                    value = GameConfig.getDriverName(GameConfig.getOrder(i));
                                    break;
                                case 2:
                                    value = Util.formatTime(GameConfig.getFinishTime(GameConfig.getOrder(i)));
                            }

                            rowList[i].addItem(new LabelItem(j, this.scene, this.x, this.y, value, 0x11));
                        }

                        break;
                }

                addItem(rowList[i]);
            }
        }
    }

    /**
     * Cycles track through 0 to 2 in either direction and rebuilds the data rows for it.
     * Returns the new index.
     */
    public final int adjustValue(final int delta) {
        // A single wrap covers the steps of 1 and -1 that select passes: track 2 plus 1 gives 3,
        // which wraps to 0, and track 0 minus 1 gives 2.
        this.track += delta;

        if (this.track >= 3) this.track -= 3;
        else if (this.track < 0) this.track += 3;

        // keep only the header row, then rebuild the rows below it
        while (itemCount() > 1) removeItem(0x1);

        // This is the same 48 that the constructor computes for the four mode 3 titles.
        final int fixedGap = 0xF0 / (labelsD.length + 1);

        // Rows are placed from the list's y again, so the rebuilt rows line up with the
        // constructor's layout.
        buildRows(0x5, this.track, this.y, fixedGap);

        return this.track;
    }

    /**
     * Each row shows its rank, the record name, "A" or "M" depending on isAutomatic, and the
     * formatted record time without its first character. startY is advanced by one font height
     * before each row is placed.
     */
    private void buildRows(final int rowCount, final int track, int startY, final int fixedGap) {
        String value = null;

        // always builds five rows; rowCount is not consulted
        final MenuList[] rows2 = new MenuList[0x5];
        for (int row = 0; row < 0x5; row++) {
            final int columns = labelsD.length;

            startY += getFont().getHeight();

            rows2[row] = new MenuList(row + 1, this.scene, this.gaps2 == null ? fixedGap : this.gaps2[0], startY, columns, false);
            if (this.gaps2 == null) rows2[row].setFixedGap(fixedGap);
            else rows2[row].setGaps(this.gaps2);

            final String recordName = GameConfig.getRecordName(track, row);
            final String driveMode = GameConfig.isAutomatic(track, row) ? "A" : "M";
            final String recordTime = Util.formatTime(GameConfig.getRecordTime(track, row));

            for (int col = 0; col < columns; col++) {
                switch (col) {
                    case 0:
                        value = "" + (row + 1);
                        break;
                    case 1:
                        value = recordName;
                        break;
                    case 2:
                        value = driveMode;
                        break;
                    case 3:
                        value = recordTime.substring(1, recordTime.length());
                }

                rows2[row].addItem(new LabelItem(col, this.scene, this.x, this.y, value, 0x11));
            }

            addItem(rows2[row]);
        }
    }

    // moves past the visible page instead of a single step
    protected final void selectNext() {
        onExit();

        // Jumps to the item just past the window, and adjustScroll then makes it the last visible
        // item, so the window moves one row per press. With 6 items, visibleCount 3 and
        // firstVisible 0, the selection goes to 3, 4 and 5 with firstVisible at 1, 2 and 3, then
        // wraps to 0 with firstVisible 0.
        if (this.firstVisible + this.visibleCount < this.items.size()) this.selectedIndex = this.firstVisible + this.visibleCount;
        else this.selectedIndex = 0;

        onEnter();
        adjustScroll();
    }

    protected final void selectPrevious() {
        onExit();

        // Goes to the item just above the window, and adjustScroll moves it to the top. From the
        // top it wraps to the last item, and adjustScroll then sets firstVisible to the item count
        // minus visibleCount.
        if (this.firstVisible > 0) this.selectedIndex = this.firstVisible - 1;
        else this.selectedIndex = this.items.size() - 1;

        onEnter();
        adjustScroll();
    }
}
