/*
 * A mutable holder for one list row's text and its key-handling flags; it does no work itself.
 * Whoever builds the list sets the flags and reads them back as focus and keys move. support
 * starts true and every other field starts false, 0 or null, so a new row is supported but has no
 * arrows, toggle, focus, process state or range.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

/**
 * One row of a device page's list: title, value text and how the row takes the left/right keys.
 * A press flag (1) is shown once by the adapter and then cleared.
 */
public class ItemDetailV2Bean {
    private String title;
    private String content;
    private boolean hasArrows;
    private boolean supportToggle;
    /**
     * The only flag that defaults to true, so a row must be marked unsupported explicitly.
     */
    private boolean support = true;
    private boolean focus;
    private boolean process;
    /**
     * Both press values are plain ints that default to 0; nothing here checks or changes them
     * apart from the setters.
     */
    private int onDPadLeftPress;
    private int onDPadRightPress;
    /** current, min, max, step; null for rows without a range */
    private float[] extraFloat;

    public ItemDetailV2Bean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasArrows() {
        return hasArrows;
    }

    public void setHasArrows(boolean hasArrows) {
        this.hasArrows = hasArrows;
    }

    public boolean isSupportToggle() {
        return supportToggle;
    }

    public void setSupportToggle(boolean supportToggle) {
        this.supportToggle = supportToggle;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public int getOnDPadLeftPress() {
        return onDPadLeftPress;
    }

    public void setOnDPadLeftPress(int onDPadLeftPress) {
        this.onDPadLeftPress = onDPadLeftPress;
    }

    public int getOnDPadRightPress() {
        return onDPadRightPress;
    }

    public void setOnDPadRightPress(int onDPadRightPress) {
        this.onDPadRightPress = onDPadRightPress;
    }

    public float[] getExtraFloat() {
        return extraFloat;
    }

    /**
     * The array is stored as given, not copied, so later writes by the caller show through
     * getExtraFloat. For example, {22, 16, 30, 0.5f} means current 22 within 16 to 30 in steps of
     * 0.5.
     */
    public void setExtraFloat(float[] extraFloat) {
        this.extraFloat = extraFloat;
    }
}
