package app.callflow;

/**
 * How the text overlay shows a text: colour, size and alignment.
 */
public class TextStyle {
    private final String color;
    private final String size;
    private final String align;

    public TextStyle(String color, String size, String align) {
        this.color = color;
        this.size = size;
        this.align = align;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getAlign() {
        return align;
    }
}
