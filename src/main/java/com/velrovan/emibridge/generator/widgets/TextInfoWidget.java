/*
 * Holds a position and a list of condition entries, and reports a layout size that grows with the
 * entry count; it has no drawing method.
 */
package com.velrovan.emibridge.generator.widgets;

import com.velrovan.emibridge.ir.ConditionEntry;

import java.util.List;

public class TextInfoWidget {

    private final int x;
    private final int y;
    private final List<ConditionEntry> conditions;

    public TextInfoWidget(int x, int y, List<ConditionEntry> conditions) {
        this.x = x;
        this.y = y;
        this.conditions = conditions;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return 120; }
    /**
     * Ten pixels per entry plus four: three entries give 34, and an empty list gives 4.
     */
    public int getHeight() { return conditions.size() * 10 + 4; }
    public List<ConditionEntry> getConditions() { return conditions; }
}
