/*
 * The base row model, holding the numeric type that each subclass sets when it is built.
 */
package com.telnetro.trivoly.notification;

public class ListItem {
    private int type;

    public ListItem(int type) {
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 0 header, 1 installed app, 2 app not installed, 3 missing app
    public int getType() {
        // Any stored value other than 0, 1 or 3 is reported as 2. For example, setType(7) makes
        // getType return 2, while the field keeps 7.
        int type = 1;
        switch (this.type) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 3:
                type = 3;
                break;
            default:
                type = 2;
        }
        return type;
    }
}
