package app.callflow;

/**
 * The card payment's request values as the TapPay screens hand them to the Cellfie reader
 * (store category id, store number, store name, pay type, entry mode, amount, cancel approval number and date,
 * installment, production server, supply, VAT, tax, service charge).
 */
public class OverlayStyle {
    String label;
    String color;
    String icon;
    int padding;
    int textColor;
    int width;
    String font;
    String fontPath;
    int alignment;
    boolean bold;
    int titleSize;
    int titleColor;
    int gravity;
    int textSize;

    public String getLabel() { return label; }
    public String getColor() { return color; }
    public String getIcon() { return icon; }
    public int getPadding() { return padding; }
    public int getTextColor() { return textColor; }
    public int getWidth() { return width; }
    public String getFont() { return font; }
    public String getFontPath() { return fontPath; }
    public int getAlignment() { return alignment; }
    public boolean isBold() { return bold; }
    public int getTitleSize() { return titleSize; }
    public int getTitleColor() { return titleColor; }
    public int getGravity() { return gravity; }
    public int getTextSize() { return textSize; }
}
