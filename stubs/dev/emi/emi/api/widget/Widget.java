// Stand-in for EMI's widget: no screen here, so a widget is what it shows, in words.
package dev.emi.emi.api.widget;

public class Widget {

    private final String description;

    public Widget(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
