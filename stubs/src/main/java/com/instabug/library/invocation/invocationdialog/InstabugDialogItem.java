// Stand-in for the Instabug SDK (not served here): one entry of the invocation dialog, with its
// place in the menu tree (parent and sub-entries) and its position among the prompt options
// (-1 when it has none).
package com.instabug.library.invocation.invocationdialog;

import java.util.ArrayList;

public class InstabugDialogItem {
    protected String title;
    protected String description;
    protected int resDrawable;
    protected int order = -1;
    protected boolean initialScreenshotRequired;
    protected InstabugDialogItem parent;
    protected ArrayList<InstabugDialogItem> subItems;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getResDrawable() {
        return resDrawable;
    }

    public int getOrder() {
        return order;
    }

    public boolean isInitialScreenshotRequired() {
        return initialScreenshotRequired;
    }

    public InstabugDialogItem getParent() {
        return parent;
    }

    public ArrayList<InstabugDialogItem> getSubItems() {
        return subItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInitialScreenshotRequired(boolean initialScreenshotRequired) {
        this.initialScreenshotRequired = initialScreenshotRequired;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParent(InstabugDialogItem parent) {
        this.parent = parent;
    }
}
